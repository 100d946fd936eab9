/*
 * Keeps a list of labels mirrored into a MultilevelBtnView as a row of level buttons, starting
 * with one label at position 0. Tapping the text view appends a numbered label and selects it.
 * Tapping a button drops every label after it and shows that button's 1-based index.
 */
package com.dravetec.ydbg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zalrador.widget.MultilevelBtnView;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.List;

public class CorporateAddressBook extends FragmentActivity implements
		MultilevelBtnView.OnButtonActed {
	private MultilevelBtnView btnView;
	private TextView textView;
	private List<String> strArr = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_corporate_address_book);
		initViews();
	}

	public void initViews() {
		btnView = (MultilevelBtnView) findViewById(R.id.btnview_main);
		textView = (TextView) findViewById(R.id.textview);

		btnView.setOnBtnActed(this);

		strArr.add("手机办");
		btnView.setBtnString(strArr);
		btnView.setPosition(0);

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new label equals the new size: with one label, this adds "2".
				strArr.add((strArr.size() + 1) + "");
				btnView.setBtnString(strArr);
				btnView.setPosition(strArr.size() - 1);
			}
		});

	}

	@Override
	public void onClickItemBtn(int position) {
		// Removes one trailing label for each button past position. For example, if getSize
		// returns 4 and position is 1, two labels are removed and two remain.
		for (int i = position + 1; i < btnView.getSize(); i++) {
			strArr.remove(strArr.size() - 1);
		}
		btnView.setBtnString(strArr);
		textView.setText((position + 1) + "");
	}

	public void back(View view) {
		finish();
	}

}
