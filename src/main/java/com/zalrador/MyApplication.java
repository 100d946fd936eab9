/*
 * Sets up app-wide services when the process starts and holds state shared across screens.
 * onCreate registers this object on the default EventBus, then initializes the chat helper, the
 * image loader, a global object registry, the map SDK and a location client. The location client's
 * listener writes each fix into public fields. Login names, passwords and contact maps are
 * delegated to the static hxSDKHelper. Server calls go through HttpUtilQdbEx with a tag string,
 * and the matching @Subscriber method receives the HttpRspObject. User info is cached as JSON in
 * shared preferences and parsed again on demand, while the phone book is stored through
 * SQLiteManager.
 */
package com.zalrador;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zalrador.config.CommKey;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.domain.TopUser;
import com.zalrador.message.domain.User;
import com.zalrador.receiver.ReminderService;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.LogUtil;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.dravetec.bean.LoginUserInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.PinYinManager;
import org.lorreno.utils.ScreenUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import z.ext.base.ZGlobalMgr;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so it is null for any code that runs before the Application is created.
     */
    public static Context applicationContext;
    private static MyApplication instance;
    // login user name
    public static String currentUserNick = "";
    public final String PREF_USERNAME = "username";

    /**
     * Created when the class loads and shared by every caller. The user, password and contact
     * accessors below all delegate to it, so onInit must run before they are used.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	/**
	 * Static and created lazily by getScreenLockLocation. The location listener reaches it through
	 * that getter.
	 */
	private static ScreenLockLocation mScreenLockLocation =null;
    private ZGlobalMgr mGlobals = null;
	private String TAG = MyApplication.class.getSimpleName();
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * These four fields are overwritten by MyLocationListener on each non-null fix. They keep 0 or
	 * "" until the first fix arrives.
	 */
	public double m_latitude = 0;
	public double m_longitude = 0;
	public String m_city = "";
	public String m_address = "";
    /**
     * getPhotoDataList returns this same instance, so every caller reads and changes one shared
     * list.
     */
    LinkedList<String> mPhotoList = new LinkedList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration happens first so the @Subscriber methods below can receive tagged HTTP
        // responses. It is undone in onTerminate.
        EventBus.getDefault().register(this);
        applicationContext = this;
        instance = this;

        hxSDKHelper.onInit(applicationContext);

		//初始化ImageLoader
		initImageLoader(applicationContext);

		initData();

        // The map SDK is initialized with the application context before initMap creates the
        // location client, and that order is kept here.
        SDKInitializer.initialize(getApplicationContext());

		initMap();
		LogUtil.init(this);		
		Logger.e(TAG, "屏幕分辨率： "+ScreenUtil.getScreenPixel(getApplicationContext()));
    }

    /**
     * Registers the listener before InitLocation calls start(), so the first fix reaches
     * MyLocationListener.
     */
    private void initMap() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();	
		mLocationClient.registerLocationListener(mMyLocationListener);
		InitLocation();
	}

	/**
	 * 初始化定位相关参数
	 */
	private void InitLocation() {
		// Asks for high-accuracy mode and for address data, so getCity and getAddrStr can be
		// filled. A scan span of 500 makes the client deliver repeated fixes rather than a single
		// one. The coordinate type string is passed as given.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		int span = 500;
		option.setScanSpan(span);
		mLocationClient.setLocOption(option);
		mLocationClient.start();		
	}


	/**
	 * Stops any running ReminderService with the same action, then starts it again with extra
	 * "time" = 1. The service therefore handles a fresh start each time this is called.
	 */
	private void startDateService(){
		Intent intent = new Intent(MyApplication.this,ReminderService.class);
		intent.setAction("com.zalrador.reminder.service.ReminderService");
		stopService(intent);
		intent.putExtra("time",1);
		startService(intent);
	}
	
    /**
     * Stores this Application under the key "app" in a new ZGlobalMgr and installs that manager as
     * the shared instance, so code holding only ZGlobalMgr can reach the app.
     */
    private void initData() {
        mGlobals = new ZGlobalMgr();
        mGlobals.addObj("app", this);
        ZGlobalMgr.setInstance(mGlobals);
    }


	/**
	 * Created on the first call and reused afterwards. Because the field is static, the same
	 * object is returned for the life of the process.
	 */
	public ScreenLockLocation getScreenLockLocation() {
		if (mScreenLockLocation == null) {
			mScreenLockLocation = new ScreenLockLocation(this);
		}
		return mScreenLockLocation;
	}

	
    /**
     * Returns the object saved in onCreate, or null if called before onCreate.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 获取内存中好友user list
     *
     * @return
     */
    public Map<String, User> getContactList() {
    	// Returns the helper's map when it is non-null, and otherwise a new empty HashMap, so
    	// callers never get null from here.
    	Map<String, User>tmp  = new HashMap<String, User>();
    	if(hxSDKHelper.getContactList()!=null){
    		tmp = hxSDKHelper.getContactList();
    	}    	
        return tmp;
    }
    
    /**
     * 获取置顶联系人列表
     * @return
     */
    public Map<String,TopUser> getTopUserList(){
    	return hxSDKHelper.getTopUserList();
    }

    /**
     * 设置好友user list到内存中
     *
     * @param contactList
     */
    public void setContactList(Map<String, User> contactList) {
        hxSDKHelper.setContactList(contactList);
    }
    
    /**
     * 设置置顶联系人list
     * @param TopUserList
     */
    public void setTopUserList(Map<String ,TopUser> TopUserList){
    	hxSDKHelper.setTopUserList(TopUserList);
    }

    /**
     * 获取当前登陆用户名
     *
     * @return
     */
    public String getUserName() {
		// Prefers the id held by the helper. It falls back to the userid stored in shared
		// preferences only when the helper returns null.
		String hxid = SharedPreferencesUtil.readUserid(this);
		if(hxSDKHelper.getHXId()!=null){
			hxid = hxSDKHelper.getHXId();
		}
        return hxid;
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置用户名
     *
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置密码
     *
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * 退出登录,清空数据
     */
    public void logout(EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
    }

    /**
     * Runs loader threads two steps below normal priority and keeps one size per image in memory.
     * The disk cache is 50 MB with MD5-named files. LIFO order loads the most recently requested
     * images first. ImageLoader must be initialized this way before any display call.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    //登入环信
    public void loginHX(final String userName,final String password){
    	// Does nothing when either argument is blank. Callers get no result back, because success
    	// and failure are only logged.
    	Logger.e(TAG, "loginHX begin userName:"+userName);
        if (!StringUtil.isBlank(userName) && !StringUtil.isBlank(password)) {
            EMChatManager.getInstance().login(userName, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    Logger.e(TAG, "loginHX onSuccess");

                    // 设置当前用户
                    MyApplication.getInstance().setUserName(userName);
                    MyApplication.getInstance().setPassword(password);


                    // Loads groups and conversations into memory. If this throws, the callback
                    // returns early and the nickname update below is skipped.
                    try {
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(TAG, "loginHX Exception:"+e.getMessage());
                        return;
                    }

                    // update current user's display name
                    boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                            MyApplication.currentUserNick.trim());
                    if (!updatenick) {
                        Log.e(TAG, "loginHX update current user nick fail");
                    }

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
					Logger.e(TAG, "loginHX onError code:"+code+" message:"+message);
                }
            });
        }
    }

	public class StreamImageDownloader extends BaseImageDownloader {

		private static final String SCHEME_STREAM = "stream";
		private static final String STREAM_URI_PREFIX = SCHEME_STREAM + "://";

		public StreamImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
			if (imageUri.startsWith(STREAM_URI_PREFIX)) {
				// extra == InputStream
				return (InputStream) extra;
			} else {
				return super.getStreamFromOtherSource(imageUri, extra);
			}
		}
	}

	/**
	 * Clears the cached face URL, user name and location only when the new number is non-empty and
	 * differs from the stored one. An empty string clears nothing, and null throws
	 * NullPointerException on length().
	 */
	public void cleanSharePrefInfo(String newMobileNo) {
		String oldMobileNo = SharedPreferencesUtil.readPhoneNum(this);
		if (newMobileNo.length() > 0 && !newMobileNo.equals(oldMobileNo)) {
			SharedPreferencesUtil.saveMyFaceUrl(this, "");
			SharedPreferencesUtil.saveMyUserName(this, "");
			SharedPreferencesUtil.saveMyUserLocation(this, "");
		}
	}

	//获取用户信息
	public void getUserInfoFromServer(){

		// Reads "userid" from preferences and, when it is not blank, puts it into request params
		// under "getuserid".
		String userid = SharedPreferencesUtil.getString(this, "userid");
		Logger.e(TAG, "getUserInfoFromServer  userid:" + userid);

		if (!StringUtil.isBlank(userid)) {
			Logger.e(TAG, "getUserInfoFromServer " + "userid:" + userid);
			RequestParams params = new RequestParams();
			params.put("getuserid",userid);
		}

	}

	@Subscriber(tag = "getuserinfo")
	public void onRspGetUserInfo(HttpRspObject obj) {

		// The status string must be numeric: parseInt throws NumberFormatException on null or
		// non-numeric values. Status 0 counts as success. The raw body is cached under
		// key_getuserinfo first, so getLoginUserId, getQdbUserInfo and getLoginRole can parse it
		// later. Only then is the name saved.
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG , "onRspGetUserInfo" + Ret + "  Msg:" + Msg );

		if(Integer.parseInt(Ret) == 0){
			SharedPreferencesUtil.putString(this, CommKey.key_getuserinfo, obj.getRspBody() );
			Gson gson = new Gson();
			LoginUserInfo userInfo = gson.fromJson(obj.getRspBody(), new TypeToken<LoginUserInfo>() {
			}.getType());

			SharedPreferencesUtil.saveMyUserName(this, userInfo.getName());

			Logger.e(TAG , "onRspGetUserInfo:" + userInfo.getName() );

		}
	}

	//获取登录人员的角色，1：超级管理员 、2：管理员、3：普通用户；本地无记录时返回3
	public String getLoginRole(){
		// Defaults to "3". It looks up the logged-in user's row in the local phone book and takes
		// myrole from it. This works only after onRspGetPhoneBook has saved rows and user info has
		// been cached.
		String myrole = "3";

		PhoneBookInfo qdbMyInfo = SQLiteManager.getInstance().getPhoneBookInfoByID(getLoginUserId());
		if( qdbMyInfo != null ){
			myrole = qdbMyInfo.getMyrole();		
			Logger.e(TAG , "getLoginRole():" + myrole  );
		}
		return  myrole;
	}

	//获取登录用户的ID
	public String getLoginUserId(){
		// Parses the cached user-info JSON on every call. When nothing is cached, Gson returns
		// null for a null string, and the method returns "".
		String userid = "";
		String strJson = SharedPreferencesUtil.getString(this, CommKey.key_getuserinfo);
		Gson gson = new Gson();
		LoginUserInfo userInfo = gson.fromJson(strJson, new TypeToken<LoginUserInfo>() {}.getType());
		if (userInfo != null) {
			Logger.e(TAG , "getQdbUserInfo:" + userInfo.toString());
			userid = userInfo.getUserid();
		}
		return userid;
	}

	//获取企道帮用户信息
	public LoginUserInfo getQdbUserInfo(){
		// Uses the same cached JSON as getLoginUserId but returns the whole object, or null when
		// nothing is cached.
		LoginUserInfo userInfo = null;
		String strJson = SharedPreferencesUtil.getString(this, CommKey.key_getuserinfo);
		Gson gson = new Gson();
		userInfo = gson.fromJson(strJson, new TypeToken<LoginUserInfo>() {}.getType());
		if( userInfo != null ){
			Logger.e(TAG , "getQdbUserInfo:" + userInfo.toString() );
		}
		return userInfo;
	}

	//获取全局通讯录
	public void getPhoneBookFromServer(){

		// The request is tagged "get_people_list", so its response arrives at onRspGetPhoneBook.
		// The limit of 10000 is sent as a query parameter.
		String userid = SharedPreferencesUtil.getString(this, "userid");
		Logger.e(TAG, "getPhoneBookFromServer  userid:" + userid);

		if (!StringUtil.isBlank(userid)) {
			// 每个用户一个数据库：换了登录用户时重新打开
			SQLiteManager.getInstance().clearInstance();
			RequestParams params = new RequestParams();
			HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/user/?limit=10000", params,"get_people_list");
		}
	}

	@Subscriber(tag = "get_people_list")
	public void onRspGetPhoneBook(HttpRspObject obj) {

		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG , "onRspGetPhoneBook" + Ret + "  Msg:" + Msg );

		// On status 0, the body must be an object with a "data" array, and each element becomes a
		// PhoneBookInfo. getString throws JSONException for any missing key, which abandons the
		// whole batch. "id" fills both _id and userid, "mobileno" fills both mobile fields, and
		// "name" fills header and username. The name and department also get full and first-letter
		// pinyin forms.
		if(Integer.parseInt(Ret) == 0){

			String json = obj.getRspBody();
			try {
				JSONObject jsonObj = new JSONObject(json);
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				List<PhoneBookInfo> downloadList = new ArrayList<PhoneBookInfo>();
				if (jsonArray != null && jsonArray.length() > 0) {
					downloadList.clear();
					Logger.i(TAG, "onRspGetPhoneBook:" + jsonArray.length());
					Logger.i(TAG, "onRspGetPhoneBook:" + jsonArray.toString());

					for (int i = 0; i < jsonArray.length(); i++) {
						PhoneBookInfo phoneBook = new PhoneBookInfo();
						JSONObject ob = jsonArray.getJSONObject(i);
						phoneBook.set_id(String.valueOf(ob.getString("id")));
						phoneBook.setbCheck(false);
						phoneBook.setDepartmentid(String.valueOf(ob.getString("deparidID")));
						phoneBook.setDepartmentname(String.valueOf(ob.getString("departname")));
						phoneBook.setDesc(String.valueOf(ob.getString("remark")));
						phoneBook.setEmail(String.valueOf(ob.getString("email")));
						phoneBook.setFaceurl(String.valueOf(ob.getString("faceurl")));
						phoneBook.setHeader(String.valueOf(ob.getString("name")));
						phoneBook.setJobno(String.valueOf(ob.getString("jobno")));
						phoneBook.setMobile(String.valueOf(ob.getString("mobileno")));
						phoneBook.setMobile_ex1(String.valueOf(ob.getString("mobileno")));
						phoneBook.setMyrights(String.valueOf(ob.getString("myrights")));
						phoneBook.setMyrole(String.valueOf(ob.getString("myrole")));
						phoneBook.setPy_all_departmentname(PinYinManager.getInstance().getFullPinYin(String.valueOf(ob.getString("departname"))));
						phoneBook.setPy_all_username(PinYinManager.getInstance().getFullPinYin(String.valueOf(ob.getString("name"))));
						phoneBook.setPy_first_departname(PinYinManager.getInstance().getFirstPinYin(String.valueOf(ob.getString("departname"))));
						phoneBook.setPy_first_username(PinYinManager.getInstance().getFirstPinYin(String.valueOf(ob.getString("name"))));
						phoneBook.setRank(String.valueOf(ob.getString("rank")));
						phoneBook.setSex(String.valueOf(ob.getString("sex")));
						phoneBook.setUserid(String.valueOf(ob.getString("id")));
						phoneBook.setUsername(String.valueOf(ob.getString("name")));
						phoneBook.setStatus(String.valueOf(ob.getString("status")));
						downloadList.add(phoneBook);
					}
				}

				//保存通讯录到本地数据库
				if (downloadList != null && downloadList.size() != 0) {
					SQLiteManager.getInstance().savePhoneBookList(downloadList);
					EventBus.getDefault().post("updatephonebook");
				} else {
					SQLiteManager.getInstance().savePhoneBookList(downloadList);
				}

			} catch (JSONException e) {
				// A parse failure is only printed: nothing is saved and no event is posted.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the live shared list rather than a copy.
	 */
	public LinkedList<String> getPhotoDataList() {
		return mPhotoList;
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Releases the wake lock on every callback, including a null location, before the fix
			// is processed. The getter creates ScreenLockLocation if it does not exist yet.
			MyApplication.this.getScreenLockLocation().releaseWackLock();
			if (location != null) {
				m_latitude = location.getLatitude();
				m_longitude = location.getLongitude();
				// Passes the new coordinates on to ScreenLockLocation, then stores the city and
				// address strings from the same fix.
				getScreenLockLocation().setLocation(m_latitude, m_longitude);
				m_city = location.getCity();
				m_address = location.getAddrStr();
				Logger.e(TAG , "onReceiveLocation lat:" + m_latitude + "  lon:" + m_longitude );
			}
		}
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments. On devices the EventBus
		// registration therefore lasts for the life of the process.
		super.onTerminate();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Maps a display role name to its id, for example "管理员" → "2". A blank or unrecognized name
	 * gives "3".
	 */
	public String getRoleId( String rolename ){

		String roleid = "3";
		if( !StringUtil.isBlank(rolename) ){
			if( rolename.equals("普通用户") ){
				roleid = "3";
			}else if( rolename.equals("管理员") ){
				roleid = "2";
			}else if( rolename.equals("超级管理员") ){
				roleid = "1";
			}else{
				roleid = "3";
			}
		}
		return roleid;
	}


	/**
	 * Does the reverse of getRoleId, for example "1" → "超级管理员". A blank or unknown id gives
	 * "普通用户", so the two methods round-trip for the three known roles.
	 */
	public String getRoleName( String roleid ){

		String rolename = "普通用户";
		if( !StringUtil.isBlank(roleid) ){
			if( roleid.equals("3") ){
				rolename = "普通用户";
			}else if( roleid.equals("2") ){
				rolename = "管理员";
			}else if( roleid.equals("1") ){
				rolename = "超级管理员";
			}else{
				rolename = "普通用户";
			}
		}
		return rolename;
	}


}
