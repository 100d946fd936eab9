/*
 * Reads and writes the JSON string stored as a group description. It holds a "jsonArray" of
 * members (userid, nick, avatar), a "desc" text and a "taskid". creatNewDesc builds this string
 * with the current user first, followed by the members found in the phone book. The getters parse
 * it back into a map through a MessageConverter. A description that converts to null or an empty
 * map is returned unchanged as plain text by getGroupDesc and treated as no data by the others.
 * editGroupName writes a different shape, holding only "groupname" and "jsonArray".
 */
package com.zalrador.message.utils;

import android.content.Context;

import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupUtil {

	private static GroupUtil mGroupUtil;
	
	private MessageConverter converter = new JsonMessageConverter();
	
	/**
	 * Lazily creates one shared instance on the first call; its converter is reused by every
	 * parse.
	 */
	public static GroupUtil getInstance(){
		if(mGroupUtil == null){
			mGroupUtil = new GroupUtil();
		}
		return mGroupUtil;
	}
	
	/**
	 * 解析群Desc
	 * @param group_desc
	 * @return
	 */
	public String getGroupDesc(String group_desc){
		String desc;
		Map<String, Object> map = converter.convertStringToMap(group_desc);
		if(map == null || map.size() == 0){
			desc = group_desc;
		}else{
			// If the map lacks "desc", String.valueOf yields the text "null".
			desc = String.valueOf(map.get("desc"));
		}
		return desc;
	}
	
	/**
	 * 解析群成员avatars
	 * @param group_desc
	 * @return
	 */
	public String[] getAvatarsList(String group_desc){
		// Five fixed slots: with fewer members the trailing slots stay null, and with more, e.g.
		// 7, only the first five avatars are kept.
		String[] avatars = new String[5];
		Map<String, Object> map = converter.convertStringToMap(group_desc);
		if(map == null || map.size() == 0){
			return avatars;
		}
		// Assumes the converter returns the "jsonArray" value as a list of maps.
		ArrayList<Map<String, Object>> jsonArray = (ArrayList<Map<String, Object>>) map.get("jsonArray");
		for(int i = 0;i < jsonArray.size();i++){
			if(i < 5){
				avatars[i] = String.valueOf(jsonArray.get(i).get("avatar"));
			}
		}
		return avatars;
	}
	
	/**
	 * 解析群成员jsonArray
	 * @param group_desc
	 * @return
	 */
	public int getMembersNum(String group_desc){
		int membersNum = 0;
		Map<String, Object> map = converter.convertStringToMap(group_desc);
		if(map == null || map.size() == 0){
			return membersNum;
		}
		ArrayList<Map<String, Object>> jsonArray = (ArrayList<Map<String, Object>>) map.get("jsonArray");
		// The count includes the creator's entry, which creatNewDesc puts first.
		membersNum = jsonArray.size();
		return membersNum;
	}
	
	/**
	 * 获取昵称（群主名称）
	 * @param group_desc
	 * @return
	 */
	public String getOwnerName(String group_desc){
		String name = "";
		Map<String, Object> map = converter.convertStringToMap(group_desc);
		if(map == null || map.size() == 0){
			return name;
		}
		ArrayList<Map<String, Object>> jsonArray = (ArrayList<Map<String, Object>>) map.get("jsonArray");
		if(jsonArray.size() > 0){
			// The owner is taken to be the first entry, which creatNewDesc fills with the current
			// user.
			name = String.valueOf(jsonArray.get(0).get("nick"));
		}
		return name;
	}
	
	/**
	 * 获取群关联服务
	 * @param group_desc
	 * @return
	 */
	public String gettaskId(String group_desc){
		String taskid = "";
		Map<String, Object> map = converter.convertStringToMap(group_desc);
		if(map == null || map.size() == 0){
			return taskid;
		}
		// A missing "taskid" yields the text "null".
		taskid = String.valueOf(map.get("taskid"));
		return taskid;
	}
	
	/**
	 * 生成新的群Desc
	 * @param context
	 * @param members
	 * @param desc
	 * @param taskid
	 * @return
	 */
	public String creatNewDesc(Context context,String[] members,String desc,String taskid){
		// The current user's own entry comes from shared preferences, not from the phone book.
		String nick = SharedPreferencesUtil.getMyUserName(context);
		String avatar = SharedPreferencesUtil.getMyFaceUrl(context);
		String userid = SharedPreferencesUtil.readUserid(context);
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject myjson = new JSONObject();
			myjson.put("userid", userid);
			myjson.put("nick", nick);
			myjson.put("avatar", avatar);
			jsonArray.put(myjson);
			for (int i = 0; i < members.length; i++) {
				// Ids not found in the phone book are skipped silently, so the array can hold
				// fewer than members.length + 1 entries.
				PhoneBookInfo info = SQLiteManager.getInstance().getPhoneBookInfoByID(members[i]);
				if(info != null){
					JSONObject json_member = new JSONObject();
					json_member.put("userid", info.getUserid());
					json_member.put("nick", info.getUsername());
					json_member.put("avatar", info.getFaceurl());
					jsonArray.put(json_member);
				}
			}
			JSONObject finalJson = new JSONObject();
			finalJson.put("jsonArray", jsonArray);
			// A blank desc is replaced by a fixed placeholder text.
			if(StringUtil.isBlank(desc)){
				finalJson.put("desc", "暂无备注");
			}else{
				finalJson.put("desc", desc);
			}
			finalJson.put("taskid", taskid);
			return finalJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Callers get an empty string when building the JSON fails.
		return "";
	}
	
	/**
	 * 编辑群名称
	 * @param oldGroupName
	 * @param newGroupName
	 * @return
	 */
	public String editGroupName(String oldGroupName,String newGroupName){
		try {
			// Expects oldGroupName to be a JSON object with "jsonArray". A parse error or a
			// missing key throws JSONException, and the method then returns "".
			JSONObject oldjson = new JSONObject(oldGroupName);
			JSONObject finalJson = new JSONObject();
			JSONArray jsonArray = oldjson.getJSONArray("jsonArray");
			// A blank new name is replaced by a fixed placeholder text.
			if(StringUtil.isBlank(newGroupName)){
				finalJson.put("groupname", "未命名");
			}else{
				finalJson.put("groupname", newGroupName);
			}
			
			finalJson.put("jsonArray", jsonArray);
			return finalJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
