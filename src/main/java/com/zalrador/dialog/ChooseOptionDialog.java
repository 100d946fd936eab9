/*
 * Shows a list of WebType entries in a dialog and tracks which ones are checked, editing the
 * caller's own list in place through each entry's checked flag. With flag 0 each tap toggles
 * entries; with any other flag only the tapped entry stays checked. After each tap the adapter
 * gets the list again and redraws. The caller attaches one click listener to both buttons, then
 * reads getEndList or getPosition to learn the choice.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.bean.WebType;
import com.alrorio.R;
import com.dravetec.adapter.ChooseOptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseOptionDialog {
	private Dialog dialog;
	private Context context;
	private Button btn_cancel;
	private Button btn_ok;
	private ListView listview;
	private ChooseOptionAdapter adapter;
	/**
	 * Stays -1 until the first tap.
	 */
	private int position = -1;
	private List<WebType> endList = new ArrayList<WebType>();
	private TextView option_title_tv;
	private int flag  = 0;
	private WebType webType;
	/**
	 * 
	 * @param context
	 * @param list
	 *            对话框展示数据
	 * @param flag
	 *            0:多选， 其他：单选
	 */
	public ChooseOptionDialog(Context context, final List<WebType> list, int flag) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.MyDialogStyle); 
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.choose_option_dialog);
		option_title_tv = (TextView)dialog.findViewById(R.id.option_title_tv);
		listview = (ListView)dialog.findViewById(R.id.listView);
		btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		// Same list object the caller passed, so its checked flags change with each tap.
		endList = list;
		this.flag = flag;
		if(flag == 0){ 	// 0 : 多选
			option_title_tv.setText("至少选择一项");
		} else
			option_title_tv.setText("至多选择一项");
		
		adapter = new ChooseOptionAdapter(context, endList);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				ChooseOptionDialog.this.position = position;
				adapter.index = position;
				webType = list.get(position);
				
				// Example: with codes "10", "20", "10" and nothing checked, tapping index 0 checks
				// indexes 0 and 2, and tapping index 2 next unchecks both again.
				if (ChooseOptionDialog.this.flag == 0)
				{
					// Toggles each entry sharing the tapped item's code once, the tapped one
					// included.
					for (int i = 0; i < endList.size(); i++)
					{
						WebType item = endList.get(i);
						if (item.getCode().equals(webType.getCode()))
						{
							if (item.getChecked() == 1)
							{
								item.setChecked(0);
							} else
							{
								item.setChecked(1);
								
							}
							endList.set(i, item);
						}
					}
				} else
				{
					// Single choice: the tapped row gets 1 and every other row gets 0, so exactly
					// one stays checked.
					for (int i = 0; i < endList.size(); i++)
					{
						WebType temp = endList.get(i);
						if (position == i)
						{
							temp.setChecked(1);
						} else
						{
							temp.setChecked(0);
						}
						endList.set(i, temp);
					}
				}
				adapter.setData(endList);
				adapter.notifyDataSetChanged();
			}
		});
		listview.setAdapter(adapter);
	}

	public List<WebType> getEndList() {
		return endList;
	}

	public Button getBtn_ok() {
		return btn_ok;
	}

	public Button getBtn_cancel() {
		return btn_cancel;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * One listener serves both buttons, so it must tell them apart by the clicked view, for
	 * example by comparing it with getBtn_ok.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
		btn_cancel.setOnClickListener(listener);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
