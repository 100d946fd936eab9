/*
 * Builds the local contact list from a server friend-list response and picks display text for
 * contacts. getFriendList walks the "data" array and turns each entry into a User via
 * setJsonToUser. That method chooses a display remark, stores its full pinyin as the sign and
 * assigns a section header through setUserHearder. addUserListTitle adds two fixed pseudo-contacts
 * to such a map, hands it to the application as the contact list and saves it through UserDao.
 * getUserById and getRemark read a saved contact back and choose the text to show for it.
 */
package com.zalrador.message.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.HanziToPinyin;
import com.zalrador.MyApplication;
import com.zalrador.message.db.UserDao;
import com.zalrador.message.domain.User;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorreno.utils.PinYinManager;

/**
 * easemob sdk获取用户信息本地方法
 * 
 */
public class GetUserInfo {
	/**
	 * Mutates the caller's map: the keys "item_new_friends" and "item_groups" overwrite any entry
	 * already stored under them, and these two pseudo-contacts are stored in memory and in the
	 * database along with the real contacts.
	 */
	public static void addUserListTitle(Context context,Map<String, User> users) {
			// 添加"申请与通知"
			User newFriends = new User();
			newFriends.setUsername("item_new_friends");
			String strChat = context
					.getString(R.string.Application_and_notify);
			// The pseudo-contacts get only a username and a nick; every other field is left unset.
			newFriends.setNick(strChat);

			users.put("item_new_friends", newFriends);
			// 添加"群聊"
			User groupUser = new User();
			String strGroup = context.getString(R.string.group_chat);
			groupUser.setUsername("item_groups");
			groupUser.setNick(strGroup);
			users.put("item_groups", groupUser);

			// 存入内存
			MyApplication.getInstance().setContactList(users);
			//存入db
			UserDao dao = new UserDao(context);
			// saveContactList takes a list, so the map's values are copied into one.
			List<User> userList = new ArrayList<User>(users.values());
			dao.saveContactList(userList);
	}
	/**
	 * 获取联系人列表
	 * 
	 */
	public static Map<String, User> getFriendList(Context context, Map<String, Object> collect) {
		
		Map<String, User> map = new HashMap<String, User>();
		JSONArray josnArray = new JSONArray();
		// The empty array created above is replaced at once by the "data" array of the response
		// wrapped in a JSONObject.
		josnArray = new JSONObject(collect).getJSONArray("data");
		for (int x = 0; x < josnArray.size(); x++) {
			JSONObject json = josnArray.getJSONObject(x);
			try {
				User user = setJsonToUser(json);
				// Contacts are keyed by friendid, so a duplicate id keeps the later entry. An
				// entry that throws JSONException is logged and skipped while the rest still load.
				map.put(user.getUserid(), user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * json数据解析设置到user bean里面
	 * 
	 * @param json
	 * @return
	 */
	public static User setJsonToUser(JSONObject json) {

		PinYinManager pinYinManager = PinYinManager.getInstance();

		// hxid and userid both read "friendid", so a parsed user's username and userid are always
		// equal.
		String hxid = json.getString("friendid");
		String userid = json.getString("friendid");
		String nick = json.getString("friendname");
		String avatar = json.getString("faceurl");
		String sex = json.getString("sex");
		// Region is always empty, and the company fields and sys_username stay null. Only the
		// department fields are filled, and only when their keys are present.
		String region = "";
		String remark = json.getString("remark");
		String tel = json.getString("mobileno");

		String sys_company_id = null;
		String sys_company_code = null;
		String sys_company_name = null;
		String sys_username = null;
		String sys_department_id = null;
		String sys_department_name = null;

		if (json.containsKey("departid")) {
			sys_department_id =json.getString("departid");
		}

		if (json.containsKey("departname")) {
			sys_department_name =json.getString("departname");
		}

		User user = new User();
		// Display remark fallback: remark, then nick, then tel, then the id. For example, a blank
		// remark with nick "Li" gives beizhu "Li".
		if (!com.zalrador.utils.StringUtil.isBlank(remark)) {
			user.setBeizhu(remark);
		} else if (!com.zalrador.utils.StringUtil.isBlank(nick)) {
			user.setBeizhu(nick);
		} else if (!com.zalrador.utils.StringUtil.isBlank(tel)) {
			user.setBeizhu(tel);
		} else {
			user.setBeizhu(userid);
		}
		user.setUserid(userid);
		user.setUsername(hxid);
		user.setNick(nick);
		user.setRegion(region);
		user.setSex(sex);
		user.setTel(tel);

		user.setSys_company_code(sys_company_code);
		user.setSys_company_id(sys_company_id);
		user.setSys_company_name(sys_company_name);
		user.setLogin_username(sys_username);

		user.setSys_department_id(sys_department_id);
		user.setSys_department_name(sys_department_name);
		// The sign is derived from the chosen remark, so beizhu must already be set.
		user.setSign(pinYinManager.getFullPinYin(user.getBeizhu()));

		user.setAvatar(avatar);

		// Runs last because the header is read from beizhu, nick and username, which are set
		// above.
		setUserHearder(hxid, user);

		return user;
	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	@SuppressLint("DefaultLocale")
	public static void setUserHearder(String username, User user) {
		String headerName = null;
		// The header source is beizhu, else nick, else username, each tested with
		// TextUtils.isEmpty.
		if (!TextUtils.isEmpty(user.getBeizhu())) {
			headerName = user.getBeizhu();
		} else if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		headerName = headerName.trim();
		// The new-friends pseudo-contact gets an empty header whatever its name.
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Otherwise the first character goes through HanziToPinyin, and the first letter of
			// its target is uppercased, e.g. "zhang" gives "Z". Any result that is not a–z after
			// lowercasing falls back to "#".
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
	
	/**
	 * 根据id获取user
	 * @param context
	 * @param userId
	 * @return
	 */
	public static User getUserById(Context context,String userId){
		UserDao dao = new UserDao(context);
		// getRemark treats a null result as contact not found.
		User user = dao.getUserByUserId2(userId);
		return user;
	}
	/**
	 * 获取人员备注（备注、昵称、手机号、聊天id都不存在则返回传入的id）
	 * @param context
	 * @param userId
	 * @return
	 */
	public static String getRemark(Context context,String userId){
		User user = getUserById(context, userId);
		// Starts from userId, so an unknown user, or one whose fields are all blank, yields the id
		// itself. The fallback order is beizhu, nick, tel, username.
		String remark = userId;
		if(user != null){
			if(!StringUtil.isBlank(user.getBeizhu())){
				remark = user.getBeizhu();
			}else if(!StringUtil.isBlank(user.getNick())){
				remark = user.getNick();
			}else if(!StringUtil.isBlank(user.getTel())){
				remark = user.getTel();
			}else if(!StringUtil.isBlank(user.getUsername())){
				remark = user.getUsername();
			}
		}
		return remark;
	}

}
