/*
 * Shows a list of alarm log entries passed in from another screen. onCreate parses the JSON string
 * under "info" into an AlarmLogResp and keeps its alarm messages, which the inner adapter reads by
 * position to fill each row.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.AlarmLogResp;
import com.jaltanix.safety.entity.AlarmMessage;

import java.util.List;

/**
 * 报警日志列表
 *
 */
public class LogActivity extends Activity {
    private ListView lv;
    private String info;
    private AlarmLogResp resp;
    private List<AlarmMessage> alarmmessages;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_log);
        findViewById(R.id.about_return).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        info=getIntent().getExtras().getString("info");
        resp=JSON.parseObject(info,AlarmLogResp.class);
        lv=(ListView)findViewById(R.id.lv);
        alarmmessages = resp.getAlarmmessages();
        lv.setAdapter(new MyAdapter());
    }
    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Reads the list assigned in onCreate, which is why the adapter is attached only after
            // alarmmessages is set.
            return alarmmessages.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // A recycled row is reused; both texts are set every time so no stale entry shows.
            if(convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.log_item, null);
            }
            TextView tv1 = (TextView) convertView.findViewById(R.id.log_item_text1);
            tv1.setText(getString(R.string.deviceName)+"： "+alarmmessages.get(position).getName());
            TextView tv2 = (TextView) convertView.findViewById(R.id.log_item_text2);
            // A newline separates the label from the content, so the content starts on its own
            // line under the label.
            tv2.setText(getString(R.string.xinxi)+"："+"\n"+alarmmessages.get(position).getContent());
            return convertView;
        }
    }
}
