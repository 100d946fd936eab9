/*
 * Lets a subclass take a photo with the camera or pick one from the gallery, optionally crop it to
 * a square, save it as a JPEG on external storage and receive that local path in uploadFile. A
 * subclass must call setContentView before onCreateView, because onCreateView returns the view
 * inflated there. showWnd opens a bottom popup menu. Its buttons start the camera or gallery, and
 * onActivityResult sends each result on to startCrop, uploadFileByBitMap or getPic, which finally
 * calls uploadFile. popupWindow is non-null only while the menu is shown, and mName is also stored
 * in preferences so a recreated fragment can recover it. onResume and onPause report the host
 * activity's name as a page to the analytics agent.
 */
package com.zalrador.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrador.config.CommKey;
import com.zalrador.config.Constant;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.message.utils.PreferencesUtils;
import com.zalrador.utils.Logger;
import com.zalrador.view.PopupPhotoMenuView;
import com.alrorio.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lorreno.utils.DeviceUtil;
import org.lorreno.utils.FileUtils;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ScreenUtil;
import org.lorreno.utils.ToastUtil;

public abstract class BasePhotoFragment extends Fragment
{
	public MessageConverter converter = new JsonMessageConverter();

	static String TAG 					 	= "BasePhotoFragment";
	
	private View mRootView;
	
	protected ImageView mImg;
	protected int		mImgID;				//当前图像的ID
	private String mName;

	/**
	 * One fixed file under the external storage root, filefolder plus filename, is reused for
	 * every picture, so each new photo overwrites the last one.
	 */
	String filefolder = Environment.getExternalStorageDirectory()+"/";
	String filename   = "tmp1.jpg";
	private String imagefilepath = "file://"+filefolder+filename;
	/**
	 * Passed as EXTRA_OUTPUT to the camera and read back in onActivityResult.
	 */
	private Uri imageUri;

	protected PopupPhotoMenuView 	popupWindow;

	public static String PAHT_ROOT = Environment.getExternalStorageDirectory()+File.separator;

	/**
	 * Only the four-argument showWnd sets this, so the other overloads keep whatever value an
	 * earlier call left.
	 */
	private boolean 	 isCrop 	= false;		//识别是否需要裁剪
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtils.deleteFile(imagefilepath);
		 
		// Built once per fragment instance; onActivityResult rebuilds it if it is null.
		imageUri = Uri.parse(imagefilepath);
		Logger.e(TAG, "onCreate()");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		// mRootView must already be set by setContentView, or this dereference fails. The same
		// view object is returned each time the fragment's view is recreated, so it is detached
		// from any old parent first, because Android refuses to add a view that already has a
		// parent.
		ViewGroup group = (ViewGroup)mRootView.getParent();
		if(group != null)
		{
			group.removeView(mRootView);
		}
		
		return mRootView; 
	}
	
	/**
	 * Inflated with no parent, then initViews runs before addListener, so listeners can attach to
	 * views that initViews has looked up.
	 */
	public void setContentView(int layoutResID) {
		mRootView = LayoutInflater.from(getActivity()).inflate(layoutResID, null); 
		
		initViews();
		addListener();
	}
	
	/** 
	  *Description:  初始化组件
	  */
	public void initViews(){}
	 
	/**
	 * Description: 添加监听
	 */
	public void addListener(){}
	
	public boolean bShowNetWorkOk()
	{
		boolean bState = true;
		// Returns false and shows the network error text when no network is available; callers use
		// the result to skip requests.
		if(!NetWorkTool.isNetworkAvailable(getActivity()))
		{
			ToastUtil.showMessage(getActivity(), getActivity().getString(R.string.net_err));
			bState = false;
		}
		return bState;
	}
	
	/**
	 * Toasts only while attached, because getActivity() returns null once the fragment is
	 * detached.
	 */
	public void myToast(String str) {
		 if(getActivity() != null)
		 {
			 Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
		 }
	}

	/**
	 * show a msg box
	 * 
	 * @param id
	 */
	public void myToast(int id) {
		 if(getActivity() != null)
		 {
			 Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
		 }
	}

	public View findViewById(int id)
	{
		// Searches only this fragment's root view, and returns null before setContentView has run.
		return  mRootView == null ? null : mRootView.findViewById(id);
	}
	
	protected void receiveMessage(){}
	
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the window's soft input mode is not already "hidden" and
		// some view has focus, since its window token is needed.
		if (getActivity().getWindow().getAttributes().softInputMode != LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	
	/**
	 * 友盟统计
	 */
	@Override 
	public void onResume() {
		super.onResume();
		// onPause passes the same activity-derived name, so each page start is paired with a
		// matching page end.
		addResumeUmeng(getRunningActivityName());
	}

	@Override
	public void onPause() {
		super.onPause();
		addPauseUmeng(getRunningActivityName());
	}

	protected String getRunningActivityName() {
		String contextString = "";
		// Returns an empty string when the fragment is detached.
		if (getActivity() != null) {
			// Relies on the default Object.toString form "package.Class@hash", e.g.
			// "com.zalrador.MainActivity@41a2b3" gives "MainActivity".
			contextString = getActivity().toString();
			contextString = contextString.substring(
					contextString.lastIndexOf(".") + 1,
					contextString.indexOf("@"));
		}
		return contextString;
	}

	protected void addResumeUmeng(String name) {
		MobclickAgent.onPageStart(name);
	}

	protected void addPauseUmeng(String name) {
		MobclickAgent.onPageEnd(name);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 *显示筛选框 
	 * @param parent 
	 * @param imgv   传入的图片
	 * @param reqName 传入的键值
	 */
	public void showWnd(View parent, ImageView imgv, String reqName )
	{
		// A call made while the menu is already showing is ignored; hideWnd clears popupWindow so
		// the next call can open it again.
		if(popupWindow == null)
		{
			mImg = imgv;
			mImgID = imgv.getId();
			mName = reqName;
			
			popupWindow = new PopupPhotoMenuView(getActivity(), R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);  
			// PopupWindow only handles outside touches and the back key when it has a background,
			// so an empty drawable is set; update then stretches the window to the full screen
			// size.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(getActivity()), ScreenUtil.getHeight(getActivity()));

			Logger.e(TAG, "showWnd mName0:"+ mName);
			// Saved so onActivityResult can restore mName if the fragment was recreated while the
			// camera or gallery was open.
			PreferencesUtils.putString(getActivity(), CommKey.key_data, mName);
		}
	}
	
	/**
	 * Same as the three-argument overload, but it also records whether to crop and wires the
	 * camera, gallery and cancel buttons. The other overloads set no button listeners.
	 */
	public void showWnd(View parent, ImageView imgv, String reqName , boolean isCrop)
	{
		if(popupWindow == null)
		{
			mImg = imgv;
			mImgID = imgv.getId();
			mName = reqName;
			
			popupWindow = new PopupPhotoMenuView(getActivity(), R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);  
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(getActivity()), ScreenUtil.getHeight(getActivity()));
			 
			this.isCrop = isCrop;
			 
			Logger.e(TAG, "showWnd mName1:"+ mName);
			PreferencesUtils.putString(getActivity(), CommKey.key_data, mName);
			 
			Button btn_camera = (Button) popupWindow.getContentView().findViewById(R.id.btn_camera);
			btn_camera.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Logger.e(TAG, "btn_camera");
					 FileUtils.deleteFile(imagefilepath);
					 hideWnd();
					 // The menu is closed first, so with no SD card or no free space the tap
					 // simply ends with nothing started.
					 if( !DeviceUtil.checkSDCard() || DeviceUtil.getAvailaleSize() == 0)
					 {
						 return;
					 }
					getCamera();
				}
			});
			
			Button local = (Button)popupWindow.getContentView().findViewById(R.id.btn_local);
			local.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Logger.e(TAG, "OnBtnLocal");
					FileUtils.deleteFile(imagefilepath);
					hideWnd();
					getAlbum();
				}
			});

			Button btn_cancel = (Button) popupWindow.getContentView().findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					Logger.e(TAG, "onBtnCancel");
					hideWnd();
				}
			});
		}
	}
	
	
	public void showWnd(View parent, int position, String reqName )
	{
		if(popupWindow == null)
		{
			// Stores a list position in mImgID in place of a view ID, and leaves mImg as it was.
			mImgID = position;
			mName = reqName;
			
			popupWindow = new PopupPhotoMenuView(getActivity(), R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);  
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(getActivity()), ScreenUtil.getHeight(getActivity()));

			Logger.e(TAG, "showWnd mName2:"+ mName);
			PreferencesUtils.putString(getActivity(), CommKey.key_data, mName);
		}
	}
	
	public void showWnd(View parent, String reqName )
	{
		// Leaves mImg and mImgID unchanged from any earlier call.
		if(popupWindow == null)
		{ 
			mName = reqName;
			
			popupWindow = new PopupPhotoMenuView(getActivity(), R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);  
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(getActivity()), ScreenUtil.getHeight(getActivity()));

			Logger.e(TAG, "showWnd mName2:"+ mName);
			PreferencesUtils.putString(getActivity(), CommKey.key_data, mName);
		}
	}
	
	/** 
	  *Description:  取消
	  * @param view   
	  */
	public void onBtnCancel(View view)
	{
		Logger.e(TAG, "onBtnCancel");
		hideWnd();
	}
	  
	/**
	  *Description:   本地图片
	  * @param view  
	  */
	public void onBtnLocal(View view)
	{ 
		Logger.e(TAG, "OnBtnLocal");
		FileUtils.deleteFile(imagefilepath);
		hideWnd();
		getAlbum();
	}
	
	/**
	 * Does the same as the camera button listener in the four-argument showWnd.
	 */
	public void onBtnCamera(View view)
	{
		 FileUtils.deleteFile(imagefilepath);
		 hideWnd();
		 if( !DeviceUtil.checkSDCard() || DeviceUtil.getAvailaleSize() == 0)
		 {
			 return;
		 }
		getCamera();
	}
	
	/**
	 * 开启拍照
	 * 
	 */
	private void getCamera() { // 拍照获取图片
		// With EXTRA_OUTPUT the camera writes the full image to the temporary file, so the camera
		// result branch reads that file rather than the returned Intent.
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, Constant.CAMERA_REQUEST_CODE); // 拍照请求码
		Logger.e(TAG, "getCamera mName:"+ mName);
	}
	
	/**
	 *开启相册 
	 */
	private void getAlbum() { // 从相冊获取图片
			// Asks for any image in the external media store; the result comes back under
			// ALBUM_REQUEST_CODE.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, Constant.ALBUM_REQUEST_CODE); // 相册请求码
	}
	
	/** 
	  *Description:  取消
	  *   
	  */
	public void hideWnd()
	{
		// Safe to call repeatedly; clearing the field lets showWnd open a new menu.
		if(popupWindow != null)
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	 
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data)
	{
		super.onActivityResult(reqCode, resCode, data);

		Logger.e(TAG, "onActivityResult requestCode = " + reqCode);
		Logger.e(TAG, "onActivityResult resultCode = " + resCode);
		Logger.e(TAG, "onActivityResult data = " + data);
		// The camera branch below reads imageUri's path, so imageUri must not be null there.
		if(imageUri == null)
		{
			imageUri = Uri.parse(imagefilepath);
		}
		Logger.e(TAG, "onActivityResult imageUri = " + imageUri + "  mName:" + mName);
		
		// An empty mName means this instance never ran showWnd, for example after recreation, so
		// the last saved key is read back.
		if (mName == null || mName.equals(""))
		{
			mName = PreferencesUtils.getString(getActivity(), CommKey.key_data);
		}
		
		// Cancelled or failed results fall through and do nothing.
		if (resCode == getActivity().RESULT_OK)
		{
			switch (reqCode)
			{
			// 图库
			case Constant.ALBUM_REQUEST_CODE:
				Logger.e(TAG, "onActivityResult ALBUM_REQUEST_CODE:" + data + "      isCrop:" + isCrop);
				if (data != null)
				{
					// When cropping, the gallery Uri goes straight to the crop activity. Otherwise
					// a "data" bitmap extra is tried first, and the break below skips the Uri
					// fallback when that extra is present.
					if (isCrop)
					{
						startCrop(data.getData(), false);
					}
					else
					{
						// "data"是一个Bitmap
						Bitmap bitmap;
						Bundle extras = data.getExtras();
						
						if (extras != null)
						{
							Logger.e(TAG, " ALBUM_REQUEST_CODE extras != null");
							bitmap = extras.getParcelable("data");
							if (null != bitmap)
							{
								uploadFileByBitMap(bitmap);
								break;
							}
							else
							{
								Logger.e(TAG, " ALBUM_REQUEST_CODE extras != null  null == photo");
							}
						}
						
						Uri uri = data.getData();
						if (uri != null)
						{
							Logger.e(TAG, " ALBUM_REQUEST_CODE uri:" + uri.getPath());
							// getBitmapFromUri returns null on failure, and uploadFileByBitMap
							// then only logs.
							bitmap = getBitmapFromUri(uri);

							uploadFileByBitMap(bitmap);
						}
						else
						{
							Logger.e(TAG, "Constant.ALBUM_REQUEST_CODE  uri == null");
						}
					}
				}
				break;
			// 拍照
			case Constant.CAMERA_REQUEST_CODE: 
				Logger.e(TAG, "onActivityResult CAMERA_REQUEST_CODE isCrop:" + isCrop);
				if (isCrop)
				{
					// The crop input is the file the camera wrote through EXTRA_OUTPUT. Without
					// cropping, imageUri's path names that same file, filefolder plus filename,
					// and it is sent on unchanged.
					File CropFile = FileUtils.getFilePath(filefolder, filename);
					startCrop(Uri.fromFile(CropFile), true); 
				}
				else
				{
					getPic(imageUri.getPath());
				}
				break;
			// 裁剪
			case Constant.CROP_ALBUM_REQUEST_CODE:
				Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE:");
				if (null == data)
				{
					Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE data==null");
					break;
				}
				else
				{
					Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE data");
					Bundle extras = data.getExtras();
					if (null != extras)
					{
						// The crop was started with return-data true, so the cropped image arrives
						// as a bitmap in the "data" extra, not as a file.
						Bitmap bm = extras.getParcelable("data");
						uploadFileByBitMap(bm);
					}
					else
					{
						Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE crop extra == null");
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Requests a 1:1 crop scaled to 120 by 120 pixels and returned in the result extras. If no
	 * activity handles the crop action, the exception is logged and no result follows. bCamera
	 * does not change the request.
	 */
	private void startCrop(Uri uri, boolean bCamera) 
	{
		Logger.e(TAG, "startCrop uripath:" + uri.getPath());

		try
		{
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 120);
			intent.putExtra("outputY", 120);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, Constant.CROP_ALBUM_REQUEST_CODE); // 裁剪请求码
		}
		catch (Exception e)
		{
			Logger.e(TAG, "startCrop exception:" + e.getMessage());
		}
	}
	
	/** 
	  *Description:  利用裁剪后的图像上传到服务器
	  */
	private void uploadFileByBitMap(Bitmap bitmap) 
	{
		Logger.e(TAG,"uploadFileByBitMap bitmap size"
				+ (bitmap == null ? 0 : bitmap.getWidth()));
		if (null == bitmap)
		{
			Logger.e(TAG, "uploadFileByBitMap: Bitmap is null");
		}
		else
		{
			// Any old file is deleted, the bitmap is rewritten there as JPEG, and then its path
			// goes through getPic to uploadFile.
			if (FileUtils.isFileExist(filefolder + filename))
			{
				boolean bdelret = FileUtils.deleteFile(filefolder + filename);
				Logger.e(TAG, "uploadFileByBitMap bdelret:" + bdelret);
			}
			saveBitmaptoLocalFile(filefolder + filename, bitmap, true);
			getPic(filefolder + filename);

			if (null != bitmap) 
			{
				// The pixels are already on disk by this point, so the bitmap is released and must
				// not be used after this call.
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Returns the path on success, an empty string for a null bitmap and null when opening or
	 * writing fails. An existing file with bCover false is left untouched: a call for an existing
	 * "x.jpg" with false returns "x.jpg" without writing.
	 */
	public static String saveBitmaptoLocalFile(String localfilepath, Bitmap bitmap,boolean bCover) {
		File myCaptureFile;
		if (bitmap == null) {
			Log.e(TAG, "savePictrueToSDCard path:" + localfilepath
					+ "bitmap == null");
			localfilepath = "";
		} else {
			myCaptureFile = new File(localfilepath);

			if (!myCaptureFile.exists()) {
				try {
					myCaptureFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (!bCover) {
					return localfilepath;
				}
			}
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(localfilepath));

				if (null == bos) {
					localfilepath = null;
				} else {
					// Written as JPEG at quality 70, then flushed and closed before the path is
					// returned.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(TAG,
						"savePictrueToSDCard FileNotFoundException:" + e.getMessage());
				localfilepath = null;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG,
						"savePictrueToSDCard IOException:" + e.getMessage());
				localfilepath = null;
				// The file is let go even when writing it failed.
				try {
					bos.close();
				} catch (IOException e1) {
				}
			}
		}
		return localfilepath;
	}
	
	/**
	 * Loads the full-size image through the content resolver and returns null after logging if
	 * anything fails.
	 */
	private Bitmap getBitmapFromUri(Uri uri)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
					uri);
		} catch (Exception e)
		{  
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
		}

		return bitmap;
	}
	  
	/** 
	  *Description:  从指定的地址获取
	  * @param filepath 地址值
	  */
	private void getPic(String filepath) {
		Logger.e(TAG, "getPic:"+ filepath);
		Log.i("TAG","filesize:"+ FileUtils.getFileSize(filepath)); 
		// Stops unless the path is non-empty and the file has a non-zero size, such as when the
		// camera wrote nothing.
		if (filepath == null || filepath.equals("")
				|| FileUtils.getFileSize(filepath) == 0) {
			Logger.e(TAG, "getPic file data is fault:");
			return;
		} 

		Uri.parse(filepath);
		Logger.e(TAG, "getPic:" + filepath + "phototype mName:" + mName);

		// Hands the local JPEG path to the subclass hook; the base version does nothing.
		uploadFile(filepath);
	}
	
	/**
	 *需要重写方法
	 * @param picturePath   本地图片路径 
	 */
	protected void uploadFile(String picturePath){}
}
