/*
 * Resolves a display name and an avatar for a chat user id. The EMMessage overloads try the local
 * phone book first, then fall back to nick or avatar attributes carried on the message, choosing
 * the key by the message's direction. The Context overloads check the logged-in user's own stored
 * profile first, then the phone book. getInstance must have been called before the EMMessage
 * overloads, because they read the static context it stores.
 */
package com.zalrador.message.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.zalrador.utils.SharedPreferencesUtil;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;

/**
 * 用户信息设置，通过环信提供的api在消息中获取nick和用户头像来进行赋值，
 * 流程：先去签到管理的通讯录中获取，如果获取到了，则直接给view赋值
 * 			如果通讯录没有，则从消息的扩展属性中获取。
 * 
 *
 */
public class UserInfoUtil {

	private static UserInfoUtil mUserInfoUtil;
	private static Context context;
	
	/**
	 * Each call replaces the stored context, even when the existing instance is reused.
	 */
	public static UserInfoUtil getInstance(Context context){
		UserInfoUtil.context = context;
		if(mUserInfoUtil == null){
			mUserInfoUtil = new UserInfoUtil();
		}
		return mUserInfoUtil;
	}
	
	/**
	 * 通过userid去通讯录或环信中获取昵称
	 * @param u_id
	 * @param message
	 * @return
	 */
	public String getUserName(String u_id,EMMessage message){
		String userName = u_id;
		// "admin" and ids containing "kefu_" get fixed labels, but a phone book hit or a message
		// attribute found below replaces them.
		if(u_id.equals("admin")){
			userName = "手机办(系统消息)";
		}else if(u_id.contains("kefu_")){
			userName = "在线客服";
		}
		PhoneBookInfo info = SQLiteManager.getInstance().getPhoneBookInfoByID(u_id);
		if(info != null){
			userName = info.getUsername();
		}else{
			//通讯录中找不到，去环信获取。
			String nick = "";
			// For received messages the name comes from "myUserNick", and for sent ones from
			// "toUserNick". If the attribute is missing, the earlier value stays, unless u_id is
			// the logged-in user, whose stored name is then used.
			if(message.direct == EMMessage.Direct.RECEIVE){
				//接收到的消息
				try {
					nick = message.getStringAttribute("myUserNick");
					userName = nick;
				} catch (EaseMobException e) {
					if(SharedPreferencesUtil.readUserid(context).equals(u_id)){
						userName = SharedPreferencesUtil.getMyUserName(context);
					}
					e.printStackTrace();
				}
			}else{
				//发送的消息
				try {
					nick = message.getStringAttribute("toUserNick");
					userName = nick;
				} catch (EaseMobException e) {
					if(SharedPreferencesUtil.readUserid(context).equals(u_id)){
						userName = SharedPreferencesUtil.getMyUserName(context);
					}
					e.printStackTrace();
				}
			}
		}
		return userName;
	}
	
	/**
	 * 用户名获单独计算
	 * @param context
	 * @param userid
	 * @return
	 */
	public String getUserName(Context context,String userid){
		String userName = userid;
		if(userid.equals("admin")){
			userName = "手机办(系统消息)";
		}else if(userid.equals("admin_group")){
			userName = "管理员";
		}
		// The own-id check runs after the special labels and overrides them; for any other id, a
		// phone book entry also overrides them.
		if(userid.equals(SharedPreferencesUtil.readUserid(context))){
			userName = SharedPreferencesUtil.getMyUserName(context);
		}else{
			PhoneBookInfo info = SQLiteManager.getInstance().getPhoneBookInfoByID(userid);
			if(info != null){
				userName = info.getUsername();
			}
		}
		return userName;
	}
	
	/**
	 * 通过userid去签到管理通讯录或环信中获取头像
	 * @param u_id
	 * @param message
	 * @return
	 */
	public String getUserAvatar(String u_id,EMMessage message){
		String avatar = "";
		if(u_id.contains("kefu_")){
			//在线客服的avatar待定
		}
		PhoneBookInfo info = SQLiteManager.getInstance().getPhoneBookInfoByID(u_id);
		if(info != null){
			avatar = info.getFaceurl();
		}else{
			//通讯录中找不到，去环信获取。
			String userAvatar = "";
			// Uses the same direction rule as getUserName, with the keys "myUserAvatar" and
			// "toUserAvatar".
			if(message.direct == EMMessage.Direct.RECEIVE){
				//接收到的消息
				try {
					userAvatar = message.getStringAttribute("myUserAvatar");
					avatar = userAvatar;
				} catch (EaseMobException e) {
					if(SharedPreferencesUtil.readUserid(context).equals(u_id)){
						avatar = SharedPreferencesUtil.getMyFaceUrl(context);
					}
					e.printStackTrace();
				}
			}else{
				//发送的消息
				try {
					userAvatar = message.getStringAttribute("toUserAvatar");
					avatar = userAvatar;
				} catch (EaseMobException e) {
					if(SharedPreferencesUtil.readUserid(context).equals(u_id)){
						avatar = SharedPreferencesUtil.getMyFaceUrl(context);
					}
					e.printStackTrace();
				}
			}
		}
		return avatar;
	}
	
	/**
	 * 头像获取单独抽出
	 * 
	 * @param context
	 * @param userid
	 * @return
	 */
	public String getUserAvatar(Context context, String userid) {
		String avatar = "";
		// The logged-in user gets the stored face URL; anyone else gets the phone book's face URL,
		// or "" if not found.
		if (userid.equals(SharedPreferencesUtil.readUserid(context))) {
			avatar = SharedPreferencesUtil.getMyFaceUrl(context);
		} else {
			PhoneBookInfo info = SQLiteManager.getInstance()
					.getPhoneBookInfoByID(userid);
			if (info != null) {
				avatar = info.getFaceurl();
			}
		}
		return avatar;
	}
}
