/*
 * Shows a list of company settings in which rows whose cfgcode is "-" render as section headers
 * and the other rows render by cfgtype: BOOL as an on/off switch, and INT, STR, RADIO and LIST as
 * a bracketed value beside an arrow. Each row's ViewHolder handles its own taps. Tapping a BOOL
 * row sends the flipped value to the server at once, while tapping a RADIO or LIST row opens a
 * ChooseOptionDialog over a copy of the row's options. The help icon opens the item's help address
 * in MyWebView. modifySetting sends the PUT, and on result id "0" it rebuilds the Company from the
 * response data, replaces the row at the same position and refreshes the list.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.zalrador.activity.MyWebView;
import com.zalrador.bean.Company;
import com.zalrador.bean.WebType;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.dialog.ChooseOptionDialog;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;

/**
 * 
 *@desc 企业设置适配器
 */
public class CompanySetAdapter extends BaseAdapter {
	/**
	 * The constructor and setData replace this with the caller's own list, so a successful save
	 * writes the rebuilt Company into that same list object.
	 */
	private ArrayList<Company> mData = new ArrayList<Company>();
	/**
	 * This converter is static and so shared by every instance; parseResponse uses it to turn the
	 * raw response text into the map that the callbacks receive.
	 */
	protected static MessageConverter converter = new JsonMessageConverter();
	private Context mContext;
	/**
	 * Holds the most recently opened option dialog. The OK/cancel listener compares the clicked
	 * view against this field, not against a local.
	 */
	private ChooseOptionDialog chooseOptionDialog;
	/**
	 * Set only inside the option dialog's click handler: true when the OK scan finds a checked
	 * entry, false at the start of that scan and on cancel.
	 */
	boolean flagChoose = false;

	
	public CompanySetAdapter(Context context, ArrayList<Company> findlist) {
		this.mContext = context;
		this.mData = findlist;
	}

	/**
	 * Only reassigns the reference and does not call notifyDataSetChanged, so the caller must
	 * refresh the list.
	 */
	public void setData(ArrayList<Company> findlist) {
		this.mData = findlist;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when rows are replaced or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_company_list_item,null);
			holder = new ViewHolder();
			holder.title_ll = (LinearLayout) convertView.findViewById(R.id.title_ll);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.value_tv = (TextView) convertView.findViewById(R.id.value_tv);
			holder.help_im = (ImageView) convertView.findViewById(R.id.help_im);
			holder.flag_iv = (ImageView) convertView.findViewById(R.id.flag_iv);
			holder.set_rl = (RelativeLayout) convertView.findViewById(R.id.set_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinding info and position on every call keeps a recycled holder pointing at the row it
		// now shows, and its onClick acts on exactly these two values.
		holder.info = mData.get(position);
		holder.position = position;
		
		String cfgtype = holder.info.getCfgtype();
		String cfgcode = holder.info.getCfgcode();
		// The holder itself is the listener, so one object per recycled view serves whichever row
		// it currently displays.
		holder.help_im.setOnClickListener(holder);
		holder.set_rl.setOnClickListener(holder);
		
		// cfgcode is read for every row and must be non-null; cfgtype is read only for non-header
		// rows. A header shows only the title strip with the setting's name.
		if(cfgcode.equals("-")){
			holder.title_ll.setVisibility(View.VISIBLE);
			holder.set_rl.setVisibility(View.GONE);
			holder.title_tv.setText(holder.info.getCfgname());
		}else{
			holder.title_ll.setVisibility(View.GONE);
			holder.set_rl.setVisibility(View.VISIBLE);
			// A value of exactly "0" shows switch_off, and any other value shows switch_on.
			if(cfgtype.equals("BOOL")){
				holder.value_tv.setVisibility(View.GONE);
				if(holder.info.getCfgvalue().equals("0")){
					holder.flag_iv.setImageResource(R.drawable.switch_off);
				}else{
					holder.flag_iv.setImageResource(R.drawable.switch_on);
				}
			}else if(cfgtype.equals("INT") || cfgtype.equals("STR")){
				// The plain value goes in brackets; for example, 30 displays as "[30]".
				holder.value_tv.setVisibility(View.VISIBLE);
				holder.flag_iv.setImageResource(R.drawable.arrow_right);
				holder.value_tv.setText("["+holder.info.getCfgvalue() +"]");
			}else if(cfgtype.equals("RADIO")){
				holder.value_tv.setVisibility(View.VISIBLE);
				holder.flag_iv.setImageResource(R.drawable.arrow_right);
				// For option types, cfgvalue holds the selected titles, each prefixed by a comma,
				// as onSuccess builds it. Dropping the first comma turns ",A,B" into "[A,B]".
				holder.value_tv.setText("["+holder.info.getCfgvalue().replaceFirst(",", "")+"]");
			}else if(cfgtype.equals("LIST")){
				holder.value_tv.setVisibility(View.VISIBLE);
				holder.flag_iv.setImageResource(R.drawable.arrow_right);
				holder.value_tv.setText("["+holder.info.getCfgvalue().replaceFirst(",", "")+"]");
			}
			// Types outside these four skip every branch above, so the value text and icon keep
			// whatever the recycled view last had.
			holder.name_tv.setText(holder.info.getCfgname());
		}
		
		return convertView;
	}
	
	/**
	 * Builds fresh WebType objects with the same checked, code and title, so the dialog can toggle
	 * checks without touching the Company's own list. A cancelled dialog therefore leaves the
	 * row's choices unchanged.
	 */
	private List<WebType> getCopyValueList(List<WebType> oldCopyValueList) {
		List<WebType> newCopyValueList = new ArrayList<WebType>();

		for (int i = 0; i < oldCopyValueList.size(); i++) {
			WebType newWebType = new WebType();
			newWebType.setChecked(oldCopyValueList.get(i).getChecked());
			newWebType.setCode(oldCopyValueList.get(i).getCode());
			newWebType.setTitle(oldCopyValueList.get(i).getTitle());
			newCopyValueList.add(newWebType);
		}
		return newCopyValueList;
	}
	
	/**
	 * flag is handed straight to ChooseOptionDialog: RADIO rows pass 1 and LIST rows pass 0.
	 */
	private void showListType(final Company _company, final int _position ,List<WebType> _list ,final int flag) {
		chooseOptionDialog = new ChooseOptionDialog(mContext, _list, flag);
		chooseOptionDialog
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On OK, the dialog's resulting list is scanned for any entry with checked
						// == 1. Only then is it saved and the dialog closed; otherwise the dialog
						// stays open and a toast asks for at least one choice.
						if (v == chooseOptionDialog.getBtn_ok()) {
							List<WebType> endList = chooseOptionDialog.getEndList();

							flagChoose = false;
							for (int i = 0; i < endList.size(); i++) {
								int checked = endList.get(i).getChecked();
								if (checked == 1) {
									flagChoose = true;
									break;
								}
							}
							// 有选中项，否则Toast提示
							if (flagChoose) {
								// The dialog closes as soon as the request is sent, not when the
								// server answers. The row itself changes later, in onSuccess.
								modifySetting(_company, _position, endList);
								chooseOptionDialog.dismiss();
							} else {
								ToastUtil.showMessage(mContext, "至少选择一项");
							}
						} else if (v == chooseOptionDialog.getBtn_cancel()) {
							flagChoose = false;
							chooseOptionDialog.dismiss();
						}
					}
				});
		chooseOptionDialog.show();
	}
	
	private class ViewHolder implements View.OnClickListener {
		/*****************组件***********************/
		private LinearLayout title_ll;
		private TextView title_tv;
		private TextView name_tv;
		private TextView value_tv;
		private ImageView help_im;
		private ImageView flag_iv;
		private RelativeLayout set_rl;
		/**************参数******************************/
		private Company info;
		private int position;// 当前列表项下标

		@Override
		public void onClick(View v) {
			// For BOOL, the null list is fine because modifySetting builds no array for that type.
			// INT and STR taps do nothing here.
			if ( v == set_rl) {
				if (info.getCfgtype().equals("BOOL")) {
					modifySetting(info, position,null);
				} else if (info.getCfgtype().equals("INT") || info.getCfgtype().equals("STR")) {
					
				}else if (info.getCfgtype().equals("RADIO")) {
					showListType(info, position, getCopyValueList(info.getValueList()),1);
				} else if (info.getCfgtype().equals("LIST")) {
					showListType(info, position, getCopyValueList(info.getValueList()),0);
				}
			}else if(v == help_im ){
				// The help address is read into title and is also what gets sent as the TITLE
				// extra. A blank address stops here with a toast.
				String title = info.getHelpurl();
				if(StringUtil.isBlank(title)){
					ToastUtil.showMessage(mContext, "此项无帮助");
					return;
				}
				Intent intent = new Intent(mContext, MyWebView.class);
				Bundle bundle = new Bundle();
				if(info.getHelpurl().startsWith("http:") || info.getHelpurl().startsWith("https:")){
					bundle.putString("URL", info.getHelpurl());
				}else{
					bundle.putString("URL", "http://"+info.getHelpurl());
				}
				bundle.putString("TITLE", title);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		}

	}

	/**
	 * 修改系统设置
	 * @param _company 当前设置项
	 * @param _position 当前项位置
	 * @param _endList 多选项集合
	 */
	private void modifySetting(final Company _company, final int _position ,List<WebType> _endList) {
		// The loading dialog shows before the body is built, and both result callbacks dismiss it.
		DialogLoading.getInstance().showLoading(mContext);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("cfgcode", _company.getCfgcode());
			// Non-BOOL types send cfgvalue as a JSON array string with one entry per option, value
			// 1 if checked, for example [{"title":"A","value":1},{"title":"B","value":0}].
			// _endList must be non-null on this path.
			if(!_company.getCfgtype().equals("BOOL")){
				JSONArray array = new JSONArray();
				for(int i=0;i<_endList.size();i++){
					WebType webType = _endList.get(i);
					JSONObject obj = new JSONObject();
					obj.put("title", webType.getTitle());
					obj.put("value", webType.getChecked());// 选中为1
					array.put(obj);
				}
				jObj.put("cfgvalue", array.toString());
			}else{ // 系统设置开关
				// For BOOL the stored value flips: "0" sends "1", and any other value sends "0".
				if(_company.getCfgvalue().equals("0")){
					jObj.put("cfgvalue", "1");
				}else{
					jObj.put("cfgvalue", "0");
				}
			}
		} catch (JSONException e1) {
			// A JSONException is only printed, and the request still goes out with whatever fields
			// were already put.
			e1.printStackTrace();
		}

		HttpUtilQdbEx.getInstance().newPut(mContext, "/company/setting/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> errorResponse) {
				// On failure the row keeps its old value, and only a connection-failure toast
				// appears.
				DialogLoading.getInstance().dimissLoading();

				ToastUtil.showMessage(mContext,
						mContext.getString(R.string.connect_failure));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
				DialogLoading.getInstance().dimissLoading();
				// A null parsed map is ignored. Result id "0" means success; any other id shows
				// resmsg.
				if (response != null) {
					String resid = response.get("resid").toString();
					String resmsg = response.get("resmsg").toString();
					if (resid.equals("0")) {
						try{
							// The raw text is parsed again to reach the nested data object, which
							// describes the setting as the server now stores it.
							JSONObject obj = new JSONObject(rawJsonResponse);
							JSONObject json = obj.getJSONObject("data");
							int sysCompanyID = json.getInt("sysCompanyID");
							String cfgtype = json.getString("cfgtype");
							String cfgvalue = "";
							String cfgcode = json.getString("cfgcode");
							String cfgname = json.getString("cfgname");
							String helpurl = json.getString("helpurl");
							String remark = json.getString("remark");
							int id = json.getInt("id");
							List<WebType> valueList = new ArrayList<WebType>();
							
							// For these types, cfgvalue arrives as a string holding a JSON array.
							// It is rebuilt into valueList, with title doubling as code, and into
							// a display string that gains ",title" for each checked entry. For
							// example, A checked, B unchecked and C checked gives ",A,C".
							if(cfgtype.equals("RADIO") || cfgtype.equals("LIST")){ // 选项列表
								JSONArray arrayCfgvalue = new JSONArray(json.getString("cfgvalue"));
								for(int j=0;j<arrayCfgvalue.length();j++){
									int checked = arrayCfgvalue.getJSONObject(j).getInt("value");
									String title = arrayCfgvalue.getJSONObject(j).getString("title");
									WebType webType = new WebType();
									webType.setTitle(title);
									webType.setCode(title);
									webType.setChecked(checked);
									valueList.add(webType);
									
									// 选中项
									if(checked == 1){
										cfgvalue +=","+title;
									}
								}
							}else{
								cfgvalue = json.getString("cfgvalue");
							}
							Company company = new Company();
							company.setCfgcode(cfgcode);
							company.setCfgname(cfgname);
							company.setCfgtype(cfgtype);
							company.setCfgvalue(cfgvalue);
							company.setHelpurl(helpurl);
							company.setId(id);
							company.setValueList(valueList);
							company.setRemark(remark);
							company.setSysCompanyID(sysCompanyID);
							// The row is replaced at the position captured when it was tapped, so
							// that index must still refer to the same setting.
							mData.set(_position, company);
							notifyDataSetChanged();
						}catch(Exception e){
							// Any parse error leaves the list unchanged.
							e.printStackTrace();
						}
					}else{
						ToastUtil.showMessage(mContext, resmsg);
					}
				}
			}

			@Override
			protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Used for both success and failure bodies, so errorResponse is parsed the same
				// way.
				return converter.convertStringToMap(rawJsonData);
			}
		});
	}

}
