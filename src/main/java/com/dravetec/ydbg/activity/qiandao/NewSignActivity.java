/*
 * Reuses the check-in screen of NewSignInActivity and shows its sign-type list with the two
 * choices "签到" and "签退". check() keeps exactly one type checked and passes that type's title to
 * setSendType. The first type is checked when the screen opens.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravetec.adapter.SignTypeAdapter;
import com.zalrador.NewSignInActivity;
import com.zalrador.bean.SignType;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到 from SignMainActivity, which passes no type: the screen of NewSignInActivity with the sign
 * types to choose from (SignTypeAdapter), "签到" checked first.
 */
public class NewSignActivity extends NewSignInActivity {

	private List<SignType> types = new ArrayList<SignType>();
	private SignTypeAdapter typeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order sets the positions: 0 is "签到", 1 is "签退".
		for (String title : new String[] { "签到", "签退" }) {
			SignType type = new SignType();
			type.setTitle(title);
			types.add(type);
		}
		typeAdapter = new SignTypeAdapter(this, types);
		ListView lv_sign_type = (ListView) findViewById(R.id.lv_sign_type);
		lv_sign_type.setVisibility(View.VISIBLE);
		lv_sign_type.setAdapter(typeAdapter);
		lv_sign_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				check(position);
			}
		});
		// Without this call no type would be checked and no send type set until a tap.
		check(0);
	}

	private void check(int position) {
		for (int i = 0; i < types.size(); i++) {
			// Unchecks every other type, so the list behaves as a single choice.
			types.get(i).setCheck(i == position);
		}
		typeAdapter.notifyDataSetChanged();
		setSendType(types.get(position).getTitle());
	}
}
