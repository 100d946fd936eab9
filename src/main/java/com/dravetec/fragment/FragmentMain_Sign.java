/*
 * Shows a sign-in home tab with an auto-scrolling ad pager and a modules list that is fetched from
 * the server. Requests go out through HttpUtilQdbEx with a string tag, and responses come back as
 * EventBus events to the @Subscriber method with the matching tag. The fragment registers in
 * onCreateView and unregisters in onDestroy, so those handlers only fire in between. Ads are
 * requested once after the view exists, and again whenever the "isAppOnForeground" event arrives.
 * The modules response body is saved to shared preferences on success, and on resume, on failure
 * or on a "report" event the saved copy is read back and parsed.
 */
package com.dravetec.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.base.BaseFragment;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorreno.utils.ScreenUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.zalvilor.viewpager.AdvInfo;
import org.zalvilor.viewpager.AutoScrollViewPager;

/**
 * 自定义的类继承BaseFragment，实现改方法用于Tab切换显示Fragment内容
 *
 */
public class FragmentMain_Sign extends BaseFragment{

    //共用的转换类
	protected static MessageConverter converter = new JsonMessageConverter();
	/**
	 * Initialised twice: first with no ads so it has a height, then with the filled ad list once
	 * the response arrives.
	 */
	AutoScrollViewPager adview;
	private Activity mActivity;
	private GridView gridView;
	private RelativeLayout iv_add;

	String TAG="FragmentMain_Sign";

	/**
	 * Becomes true only after at least one ad entry has been read, so an empty "data" list leaves
	 * it false and getData will request again.
	 */
	public boolean bgetAdinfo=false;
	//广告数据源
	List<AdvInfo> listinfo=new ArrayList<AdvInfo>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// 注册订阅者
		EventBus.getDefault().register(this);

		View fragment_01 = inflater.inflate(R.layout.fragment_main_sign, container, false);

        return fragment_01;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cached because the ad request and the saved-modules read use it later, outside the
		// lifecycle callbacks.
		mActivity = getActivity();
		// Must run before adview.init, since findViews assigns adview, and getView() is only
		// non-null after onCreateView has returned.
		findViews();

		Logger.e(TAG,"onActivityCreated");
		// A null list gives the pager its size before any ads have loaded.
		adview.init(null, getADHeight(), -1);
		getData();//获取广告
	}

	/**
	 * 获取广告栏高度
	 * @return
	 */
	private int getADHeight() {
		// Maps screen height to a pager height, for example 1280 gives 120, 854 gives 100, 900
		// gives 120, 1920 gives 150, 2560 gives 300, 1600 gives 120 and 480 gives 50; exactly 800
		// matches no branch and keeps the default 90.
		int height = ScreenUtil.getHeight(getActivity());
		Logger.e(TAG,"getADHeight:" + height);
		int  adheight=90;
		if (height==1280){
			adheight=120;
		}else if ((height>800)&&(height<1280)){
			if (height==854){
				adheight=100;
			}else {
				adheight=120;
			}
		}else if (height==1920){
			 adheight=150;
		}else if (height>1920){
			 adheight=300;
		}else if ((height>1280)&&(height<1920)){
			 adheight=120;
		}else if (height<800){
			 adheight=50;
		}
		return adheight;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-checked on each show or hide, so a role change after login is reflected without
		// recreating the view.
		String loginRole = MyApplication.getInstance().getLoginRole();
		Logger.e(TAG,"onCreate loginRole"+loginRole);
		// The same roles as in findViews. getLoginRole must not return null.
		if(loginRole.equals("1") || loginRole.equals("2")){
			iv_add.setVisibility(View.VISIBLE);
		}else{
			iv_add.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新模块数据
	 * @param message
	 */
	@Subscriber(tag = "report")
	private void update(String message) {
		// Shows the saved modules first, then asks the server for fresh ones.
		notConnectNet();
		getYDBGInfo();
	}
	
	private void findViews() {
		gridView = (GridView) getView().findViewById(R.id.gridView_content);
		adview = (AutoScrollViewPager) getView().findViewById(R.id.vpager_adview);
		iv_add = (RelativeLayout) getView().findViewById(R.id.iv_add);
		// Roles "1" and "2" see the add button; every other value hides it.
		String loginRole = MyApplication.getInstance().getLoginRole();
		Logger.e(TAG,"onCreate loginRole"+loginRole);
		if(loginRole.equals("1") || loginRole.equals("2")){
			iv_add.setVisibility(View.VISIBLE);
		}else{
			iv_add.setVisibility(View.GONE);
		}

		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	
	}
	/**
	 * 应用在前台才更新广告栏目
	 */
	@Subscriber(tag= "isAppOnForeground")
	private void updateIsAppOnForeground(String update) {
		Logger.e(TAG,"updateIsAppOnForeground");
		// Unlike getData, this ignores bgetAdinfo and always refetches.
		getAdInfo();
	}
	/**
	 * 网络接口获取数据
	 */
	public void getData(){
	   // Skips the request once ads have already been loaded.
	   if (!bgetAdinfo){
		   getAdInfo();
	   }
	}

	/**
	 * 获取轮播图广告
	 */
	public void getAdInfo(){
		RequestParams params = new RequestParams();
		Logger.e(TAG,"getAdInfo():"+getActivity());
		// The tag "getAdInfo" matches the @Subscriber tag of onRspagetAdInfo, which handles the
		// reply.
		HttpUtilQdbEx.getInstance().newGetHttpReq(mActivity,"/advertising/",params,"getAdInfo");
	}

	@Subscriber(tag = "getAdInfo")
	private void onRspagetAdInfo(HttpRspObject rspObj) {
		String status = rspObj.getStatus();
		Logger.e(TAG,"onRspagetAdInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		// Only status "0" is handled as success; any other status is just logged.
		if(status.equals("0")){
			Map<String,Object> response =(Map<String,Object>)rspObj.getRspObj();
			if(response!=null){
				// Each entry must have picurl, content and weburl; a missing key makes toString
				// throw a NullPointerException inside the loop.
				ArrayList<Map<String,Object>> listData=(ArrayList<Map<String,Object>>) response.get("data");
				listinfo.clear();//清空list数据
				for (Map<String,Object> map:listData) {
					AdvInfo info=new AdvInfo();
					String url=map.get("picurl").toString();
					String  content=map.get("content").toString();
					String  url_tiaozhuan=map.get("weburl").toString();
					info.setImagesrc(url);
					info.setImageurl(url_tiaozhuan);
					info.setT(content);
					listinfo.add(info);
					Logger.e(TAG,"onRspagetAdInfo url:"+url+"   content:"+content);
					bgetAdinfo=true;
				}
				// Re-initialised with the filled list and a recomputed height.
				adview.init(listinfo, getADHeight(), -1);

			}
		}else{
			Logger.e(TAG,"onRspagetAdInfo:"+rspObj.getErrMsg());
		}
	}

	/**
	 * 网络接口获取数据
	 */
	public void getYDBGInfo(){
		RequestParams params = new RequestParams();
		// The tag "/modules/" routes the reply to onGetModules.
		HttpUtilQdbEx.getInstance().newGetHttpReq(getActivity(),"/modules/",params,"/modules/");
	}

	@Subscriber(tag = "/modules/")
	private void onGetModules(HttpRspObject obj) {
		if(obj.getStatus().equals("0")){
			Map<String,Object> rspObj=(Map<String,Object>)obj.getRspObj();
			if (rspObj != null) {
				ArrayList<HashMap<String, Object>> listData = (ArrayList<HashMap<String, Object>>) rspObj.get("data");
				// The raw body is stored so notConnectNet can parse it again later without the
				// network.
				SharedPreferencesUtil.saveMainModules(getActivity(), obj.getRspBody());
			}
		}else{
			// Any non-zero status falls back to the saved copy.
			notConnectNet();
		}
	}

	/**
	 * 加载本地包里数据
	 */
	private void notConnectNet(){
		String mainModulesData=SharedPreferencesUtil.getMainModules(mActivity);
		// With nothing saved, nothing is parsed.
		if (!StringUtil.isBlank(mainModulesData)) {
			Map<String,Object> rspObj = converter.convertStringToMap(mainModulesData);
			ArrayList<HashMap<String, Object>> listData = (ArrayList<HashMap<String, Object>>) rspObj.get("data");
		}
	}

	@Subscriber(tag = "FragmentMain_Sign_ydbg")
	private void onRspgetYDBGInfo(HttpRspObject rspObj) {
		String status = rspObj.getStatus();
		Logger.e(TAG,"onRspgetYDBGInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		// Reads the "data" list only when the status is "0" and the map is non-null.
		if(status.equals("0")){
			Map<String,Object> response =(Map<String,Object>)rspObj.getRspObj();
			if(response!=null){
				ArrayList<Map<String,Object>> listData=(ArrayList<Map<String,Object>>) response.get("data");

			}
		}
	}

	/**
	 * 为 null 时返回空列表
	 * @param listData
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> addLastData(ArrayList<HashMap<String, Object>> listData) {
		// Returns the given list unchanged, or a new empty list for null, so callers can iterate
		// without a null check.
		ArrayList<HashMap<String, Object>> list=listData;
		if (list == null) {
			list = new ArrayList<HashMap<String, Object>>();
		}
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cached data first, then a network refresh on every resume.
		notConnectNet();
		getYDBGInfo();
	}

	@Override
	public void onDestroy() {
		// 解注册订阅者
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	
}
