/*
 * Shows the contacts returned by XMLSQL.getContact in a list and routes taps to other screens.
 * onCreateView builds the views and a first adapter, and onResume, which runs after it, reads the
 * contacts again and installs a new adapter. The shared data field and the list therefore reflect
 * the stored contacts each time the screen comes back. Two rows open fixed screens, a list item
 * opens a detail screen keyed by its position, and two controls close the hosting activity.
 */
package com.jaltanix.safety.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.adapter.ConAdapter;
import com.jaltanix.safety.entity.ContactS;
import com.jaltanix.safety.util.IntentUtils;
import com.jaltanix.safety.util.XMLSQL;

import java.util.List;

public class FrgConstact extends Fragment {
	ImageView ivReturn;
	ListView lv1;
	ConAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View frgView = inflater.inflate(R.layout.frgconstact, container, false);

		data=XMLSQL.getContact(getActivity());
		lv1 = (ListView) frgView.findViewById(R.id.lv1);

		adapter = new ConAdapter(data,R.layout.frgconstact,getActivity());
		lv1.setAdapter(adapter);

		frgView.findViewById(R.id.about_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		RelativeLayout pr = (RelativeLayout)frgView.findViewById(R.id.pr);

		pr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.goNextPage(getActivity(), PersonalMessActivity.class);
			}
		});
		RelativeLayout pr2 = (RelativeLayout)frgView.findViewById(R.id.pr2);
		pr2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.goNextPage(getActivity(),KeFuActivity.class);
			}
		});


		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The row position is sent as text under the "phone" key, so tapping the third row
				// sends "2".
				IntentUtils.goNextPage(FrgConstact.this.getActivity(),SomeOneMessActivity.class, "phone", position+"");
			}
		});


		frgView.findViewById(R.id.llimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		return  frgView;
	}


	List<ContactS> data;

	@Override
	public void onResume() {
		super.onResume();
		// lv1 is already set here because onCreateView runs before onResume; the list is re-read
		// rather than reused so contacts changed on other screens appear on return.
		data=XMLSQL.getContact(getActivity());
		adapter = new ConAdapter(data,0,getActivity());
		lv1.setAdapter(adapter);
	}


}
