/*
 * Lists the hosts carried in the login response and lets the user pick or delete one. The JSON
 * string arrives under "data", is parsed into a LoginResp, and its host list backs a BaseAdapter
 * shown in a swipeable list. Picking a host saves its id and name under "host_id" and "host_name"
 * and opens LoginActivity; swiping a row reveals a delete button that calls delHost with the saved
 * mobile number and removes the row. The pop field is shared by the item click, delHost and
 * onStop.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.HostLog;
import com.jaltanix.safety.entity.HostLogReq;
import com.jaltanix.safety.entity.LoginResp;
import com.jaltanix.safety.entity.Response;
import com.jaltanix.safety.logic.Code;
import com.jaltanix.safety.swip.SwipeMenu;
import com.jaltanix.safety.swip.SwipeMenuCreator;
import com.jaltanix.safety.swip.SwipeMenuItem;
import com.jaltanix.safety.swip.SwipeMenuListView;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.HttpResponseHandler;
import com.jaltanix.safety.util.IntentUtils;
import com.jaltanix.safety.util.ShowDia;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示主机列表
 * 
 */
public class HostListActivity extends Activity  {
	SwipeMenuListView lv;
	List<HostLog>list;
	PopupWindow pop;
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.hostlist);
        lv=(SwipeMenuListView) findViewById(R.id.gridView);

		// Expects the extra set by GetHostActivity, which holds the raw response body of the host
		// lookup.
		String response = getIntent().getExtras().getString("data");
		LoginResp lo = JSON.parseObject(response,LoginResp.class);
		list=lo.getHostlogos();
        mAdapter = new MyAdapter();
        lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This listener does not dismiss the waiting popup; onStop closes it once
				// LoginActivity covers this screen.
				pop = ShowDia.showViewLoading(HostListActivity.this, HostListActivity.this, getString(R.string.wait));
				String hostid = list.get(position).getId();
				AppUtil.saveString(HostListActivity.this, "host_id", hostid);
				AppUtil.saveString(HostListActivity.this,"host_name",list.get(position).getName());
				IntentUtils.goNextPage(HostListActivity.this, LoginActivity.class);
			}
		});
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds each row's swipe menu with a single delete button, 70 dp wide on a red
            // background.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(70));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv.setMenuCreator(creator);

        lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The creator adds only one item, so index 0 is the delete button.
                switch (index) {
                    case 0:
                        // delete
                        List<HostLogReq> hostlogos=new ArrayList<HostLogReq>();
                        HostLogReq hr=new HostLogReq();
                        hr.setHostid(list.get(position).getId());
                        hr.setHostname(list.get(position).getName());
                        hostlogos.add(hr);
                        // The id and name are read before list.remove, since afterwards the same
                        // position refers to the next host.
                        delHost(list.get(position).getId(), AppUtil.getString(HostListActivity.this, "mobile"),hostlogos);
                        // The row is removed and the list redrawn at once, without waiting for the
                        // server reply handled in delHost.
                        list.remove(position);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });
        findViewById(R.id.llimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

	/**
	 * Sends a delete request for one host and reports the outcome; hostid and hostlogos describe
	 * the same host, and mobile is the number saved at lookup. The loading popup replaces pop and
	 * is dismissed in every callback branch before the result dialog is shown.
	 */
	protected void delHost(final String hostid, String mobile, final List<HostLogReq> hostlogos) {
		pop = ShowDia.showViewLoading(HostListActivity.this, HostListActivity.this, getString(R.string.deling));
		Code.getInstance().delHost(hostid, mobile, hostlogos, new HttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Response resp = JSON.parseObject(response,Response.class);
				if(resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)){
					pop.dismiss();
					ShowDia.showViewFin(HostListActivity.this,HostListActivity.this,getString(R.string.delSucc));
				}else{
					pop.dismiss();
					ShowDia.showViewAlert(HostListActivity.this, HostListActivity.this, getString(R.string.delFail));
				}
			}

			@Override
			public void onFailure() {
				pop.dismiss();
				ShowDia.showViewAlert(HostListActivity.this, HostListActivity.this, getString(R.string.delFail));
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(pop != null){
			pop.dismiss();
		}
	}

	MyAdapter mAdapter;
    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from list in getView, so getItem and getItemId return fixed
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is passed in and a new one is inflated only
            // otherwise; the name is set every time because a reused row still shows the old host.
            if(convertView == null){
                convertView = LayoutInflater.from(HostListActivity.this).inflate(R.layout.host_list_item,null);
            }
            TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
            tv1.setText(list.get(position).getName());
            return convertView;
        }
    }

    /**
     * Scales dp by the screen density and truncates to int; at a density of 2.0, 70 dp gives 140
     * px, so the delete button keeps the same physical width on any screen.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    
}
