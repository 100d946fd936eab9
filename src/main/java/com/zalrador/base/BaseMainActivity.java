/*
 * Base activity for the app's screens, giving each subclass shared lifecycle and photo-picking
 * behaviour. On create it registers with EventBus and AppManager, and on destroy it undoes both.
 * Resume and pause report page start and end to MobclickAgent, and a return from the background
 * posts an "isAppOnForeground" event. showWnd opens a photo menu whose actions launch the camera
 * or the album through startActivityForResult. onActivityResult routes the result through an
 * optional 1:1 crop into one temporary JPEG on external storage, then getPic hands that path to
 * the uploadFile hook, which subclasses override.
 */
package com.zalrador.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrador.config.CommKey;
import com.zalrador.config.Constant;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.message.utils.PreferencesUtils;
import com.zalrador.utils.AppManager;
import com.zalrador.utils.Logger;
import com.zalrador.view.PopupPhotoMenuView;
import com.alrorio.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.lorreno.utils.DeviceUtil;
import org.lorreno.utils.FileUtils;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ScreenUtil;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;

public class BaseMainActivity extends Activity {

	// 本地照片URI地址
	private Uri imageUri;
	/**
	 * Image view and its id stored by showWnd for subclasses to use when the picked photo arrives;
	 * this class only stores them.
	 */
	protected ImageView mImg;
	protected int mImgID;
	/**
	 * Value given to showWnd; it is also saved under CommKey.key_data so onActivityResult can
	 * restore it when this field is empty.
	 */
	private String mName;
	/**
	 * External storage root with a trailing separator, computed once when the class loads.
	 */
	public static String PAHT_ROOT = Environment.getExternalStorageDirectory() + File.separator;

	protected NotificationManager notificationManager;
	/**
	 * Non-null only while the menu is showing; every showWnd overload does nothing while it is
	 * set, and hideWnd clears it.
	 */
	protected PopupPhotoMenuView popupWindow;// 自定义的PopupWindow类
	/**
	 * Set to this in onCreate; bShowNetWorkOk and getRunningActivityName read it.
	 */
	protected Context context = null;
	/**
	 * Simple class name for logging, e.g. "com.zalrador.ui.MainActivity" gives "MainActivity".
	 */
	protected String TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
	/**
	 * Cleared by onStop when no process of the app is in the foreground, so onResume posts the
	 * foreground event once per return.
	 */
	private boolean isActive = true;
	public MessageConverter converter = new JsonMessageConverter();
	
	String filefolder = Environment.getExternalStorageDirectory() + "/";
	String filename = "tmp1.jpg";
	private String imagefilepath = "file://" + filefolder + filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		EventBus.getDefault().register(this);
		AppManager.getAppManager().addActivity(this);
		// 先删除文件
		FileUtils.deleteFile(imagefilepath);
		imageUri = Uri.parse(imagefilepath);
	};

	/**
	 * Time of the last first back press; starting at 0 means the first press always shows the
	 * hint.
	 */
	long exitTime = 0;

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key counts, so holding the key does not exit;
		// returning true consumes the press, so back never navigates in a subclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			// Example: a press at 10000 ms stores exitTime; a press at 11500 is 1500 ms later, not
			// over 2000, so the app exits; a press at 12500 shows the hint again and resets
			// exitTime.
			if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtil.showMessage(context, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Sets or clears only FLAG_TRANSLUCENT_STATUS by OR or AND-NOT, leaving the other window flags
	 * as they were; setAttributes applies the change.
	 */
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void myToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void myToast(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the net_err toast and returns false when no network is available, so callers can stop
	 * before making a request.
	 */
	public boolean bShowNetWorkOk() {
		boolean bRet = true;
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			bRet = false;
		}
		return bRet;
	}


	/**
	 * 隐藏键盘
	 */
	protected void hideKeyboard() {
		InputMethodManager imm_hide = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips when the window is set to SOFT_INPUT_STATE_HIDDEN or no view has focus, because
		// the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
			imm_hide.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String strCurContext = getRunningActivityName();
		addResumeUmeng(strCurContext);
		// isActive is false only after onStop found the app in the background, so coming back
		// posts the event once.
		if (!isActive) {
			isActive = true;
			EventBus.getDefault().post("", "isAppOnForeground");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		String strCurContext = getRunningActivityName();
		addPauseUmeng(strCurContext);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// If another activity of this app has taken the foreground, the app counts as still active
		// and no event fires later.
		if (!isAppOnForeground()) {
			isActive = false;
		}
	}

	protected String getRunningActivityName() {
		String strCurContext = "";
		if (context != null) {
			strCurContext = context.toString();
			// Relies on the default Object.toString form "package.Class@hash", e.g.
			// "com.zalrador.ui.LoginActivity@41a2b3c8" gives "LoginActivity"; without an '@' the
			// substring throws.
			strCurContext = strCurContext.substring(strCurContext.lastIndexOf(".") + 1, strCurContext.indexOf("@"));
		}
		return strCurContext;
	}

	protected void addResumeUmeng(String strCurContext) {
		MobclickAgent.onPageStart(strCurContext);
		MobclickAgent.onResume(this);
	}

	protected void addPauseUmeng(String strCurContext) {
		MobclickAgent.onPageEnd(strCurContext);
		MobclickAgent.onPause(this);
	}

	/**
	 * 接收消息 统一处理(子类需要在此处理业务逻辑)
	 * 
	 * @param taskCode
	 * @param intent
	 */
	protected void receiveMessage(int taskCode, Intent intent) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 方法描述：判断一个应用程序是否处于可见状态
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		// A null process list is treated as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The four showWnd overloads build the same popup at the screen bottom, sized to the full
	 * screen, and persist mName. This one also records the image view and its id.
	 */
	public void showWnd(View parent, ImageView img, String value) {
		if (null == popupWindow) {
			mImg = img;
			mImgID = img.getId();
			mName = value;
			popupWindow = new PopupPhotoMenuView(BaseMainActivity.this, R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(BaseMainActivity.this), ScreenUtil.getHeight(BaseMainActivity.this));
			Logger.e(TAG, "showWnd mName0:" + mName);
			PreferencesUtils.putString(BaseMainActivity.this, CommKey.key_data, mName);
		}
	}
	
	/**
	 * Only this overload attaches the camera, album and cancel listeners itself and sets isCrop;
	 * the other overloads leave isCrop at its last value.
	 */
	public void showWnd(View parent, ImageView img, String value,boolean crop) {
		if (null == popupWindow) {
			mImg = img;
			mImgID = img.getId();
			mName = value;
			popupWindow = new PopupPhotoMenuView(BaseMainActivity.this, R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(BaseMainActivity.this), ScreenUtil.getHeight(BaseMainActivity.this));
			isCrop = crop;
			
			Logger.e(TAG, "showWnd mName1:" + mName);
			PreferencesUtils.putString(BaseMainActivity.this, CommKey.key_data, mName);
			
			Button btn_camera = (Button) popupWindow.getContentView().findViewById(R.id.btn_camera);
			btn_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.e(TAG, "btn_camera");
					// 拍照前，先删除文件
					FileUtils.deleteFile(imagefilepath);
					hideWnd();
					if (DeviceUtil.checkSDCard() && DeviceUtil.getAvailaleSize() != 0)
						getCamera();
				}
			});
			Button local = (Button) popupWindow.getContentView().findViewById(R.id.btn_local);
			local.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.e(TAG, "OnBtnLocal");
					// 相册选择前，先删除文件
					FileUtils.deleteFile(imagefilepath);
					hideWnd();
					getAlbum();
				}
			});
			Button btn_cancel = (Button) popupWindow.getContentView().findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.e(TAG, "onBtnCancel");
					hideWnd();
				}
			});
		}
	}

	/**
	 * Stores only the image id; mImg keeps whatever an earlier call set.
	 */
	public void showWnd(View parent, int imgid, String value) {
		if (null == popupWindow) {
			mImgID = imgid;
			mName = value;
			popupWindow = new PopupPhotoMenuView(BaseMainActivity.this, R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(BaseMainActivity.this), ScreenUtil.getHeight(BaseMainActivity.this));
			Logger.e(TAG, "showWnd mName2:" + mName);
			PreferencesUtils.putString(BaseMainActivity.this, CommKey.key_data, mName);
		}
	}

	public void showWnd(View parent, String value) {
		if (null == popupWindow) {
			mName = value;
			popupWindow = new PopupPhotoMenuView(BaseMainActivity.this, R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(BaseMainActivity.this), ScreenUtil.getHeight(BaseMainActivity.this));
			Logger.e(TAG, "showWnd mName2:" + mName);
			PreferencesUtils.putString(BaseMainActivity.this, CommKey.key_data, mName);
		}
	}

	/**
	 * Public View-argument handlers that do the same work as the listeners set up in the
	 * four-argument showWnd.
	 */
	public void onBtnCancel(View v) {
		Logger.e(TAG, "onBtnCancel");
		hideWnd();
	}

	public void onBtnLocal(View v) {
		Logger.e(TAG, "OnBtnLocal");
		// 相册选择前，先删除文件
		FileUtils.deleteFile(imagefilepath);
		hideWnd();
		getAlbum();
	}

	public void onBtnCamera(View v) {
		// 拍照前，先删除文件
		FileUtils.deleteFile(imagefilepath);
		hideWnd();
		if (DeviceUtil.checkSDCard() && DeviceUtil.getAvailaleSize() != 0)
			getCamera();
	}

	/**
	 * The camera writes the full image to imageUri; its result intent may carry no data, so the
	 * CAMERA_REQUEST_CODE branch reads the file instead.
	 */
	private void getCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, Constant.CAMERA_REQUEST_CODE);
		Logger.e(TAG, "getCamera mName:" + mName);
	}

	// 相册
	private void getAlbum() {
		// Picks from the external images content URI; the result returns with ALBUM_REQUEST_CODE.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, Constant.ALBUM_REQUEST_CODE);
	}

	/**
	 * 关闭弹出的对话框
	 */
	public void hideWnd() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Clearing the field lets the next showWnd build a fresh popup.
			popupWindow = null;
		}
	}

	private boolean isCrop = false;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.e(TAG, "onActivityResult requestCode = " + requestCode);
		Logger.e(TAG, "onActivityResult resultCode = " + resultCode);
		Logger.e(TAG, "onActivityResult data = " + data);
		// imageUri can be null if the activity was recreated without onCreate running for this
		// instance's field.
		if (imageUri == null)
			imageUri = Uri.parse(imagefilepath);
		Logger.e(TAG, "onActivityResult imageUri = " + imageUri + "  mName:" + mName);
		// mName is restored from preferences before the result code is checked, so it is restored
		// even on cancel.
		if (mName == null || mName.equals("")) {
			mName = PreferencesUtils.getString(BaseMainActivity.this, CommKey.key_data);
		}
		
		// Cancelled or failed results stop here, and nothing is uploaded.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// 相册返回
		case Constant.ALBUM_REQUEST_CODE:
			Logger.e(TAG, "onActivityResult ALBUM_REQUEST_CODE:" + data+"      isCrop:"+isCrop);
			// Without crop, the album's "data" bitmap extra is preferred, and decoding the
			// returned URI is the fallback.
			if (null != data) {
				if (isCrop) {
					Uri selectedImage = data.getData();
					startCrop(selectedImage, false);
				} else {
					Bundle extras = data.getExtras();
					Bitmap photo = null;
					if (extras != null) {
						Logger.e(TAG, " ALBUM_REQUEST_CODE extras != null");
						photo = extras.getParcelable("data");
						if (photo == null) {
							Logger.e(TAG, " ALBUM_REQUEST_CODE extras != null" + "  null == photo");
						}
					}
					if (photo != null) {
						uploadFileByBitMap(photo);
					} else {
						// 没有返回图片数据时按URI读取
						Uri uri = data.getData();
						if (uri != null) {
							Logger.e(TAG, " ALBUM_REQUEST_CODE uri:" + uri.getPath());
							photo = getBitmapFromUri(uri);
							// getBitmapFromUri returns null on failure, and uploadFileByBitMap
							// then only logs and returns.
							uploadFileByBitMap(photo);
						} else {
							Logger.e(TAG, "Constant.ALBUM_REQUEST_CODE" + "  uri == null");
						}
					}
				}
			}
			break;
		// 拍照返回
		case Constant.CAMERA_REQUEST_CODE:
			Logger.e(TAG, "onActivityResult CAMERA_REQUEST_CODE isCrop:"+isCrop);
			if (isCrop) {
				File file = FileUtils.getFilePath(filefolder, filename);
				startCrop(Uri.fromFile(file), true);
			} else {
				getPic(imageUri.getPath());
			}
			break;
		// 相册裁剪返回
		case Constant.CROP_ALBUM_REQUEST_CODE:
			Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE:");
			if (null == data) {
				Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE" + " data==null");
			} else {
				Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE" + " data");
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					uploadFileByBitMap(photo);
				} else {
					Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE" + " crop extra == null");
				}
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 120x120 and returned as a bitmap. If
	 * the launch throws, for example because no activity handles the action, it is logged and
	 * nothing is uploaded.
	 */
	private void startCrop(Uri uri,boolean bCamera) {
		Logger.e(TAG, "startCrop uripath:" + uri.getPath());
		try {
			// 使用系统裁剪页面
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 120);
			intent.putExtra("outputY", 120);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, Constant.CROP_ALBUM_REQUEST_CODE);
		} catch (Exception e) {
			Logger.e(TAG, "startCrop exception:" + e.getMessage());
		}
	}

    /**
     * 保存并上传BitMap
     * @param photo
     */
    private void uploadFileByBitMap(Bitmap photo) {
        Logger.e(TAG, "uploadFileByBitMap" + " bitmap size" +(photo==null ? 0 : photo.getWidth()));
        if (null == photo) {
            Logger.e(TAG, "uploadFileByBitMap: Bitmap is null");
            return;
        }

        // The old temp file is removed, and the bitmap is then written over the same path with
        // bcover true, so the path getPic receives always holds this bitmap.
        if (FileUtils.isFileExist(filefolder + filename)) {
            boolean bdelret = FileUtils.deleteFile(filefolder + filename);
            Logger.e(TAG, "uploadFileByBitMap" + " bdelret:" + bdelret);
        }

        saveBitmaptoLocalFile(filefolder + filename, photo, true);
        getPic(filefolder + filename);
        if (null != photo) {
            // The bitmap is recycled only after getPic has run uploadFile synchronously; from then
            // on it must not be drawn or reused.
            photo.recycle();
        }
    }

	/**
	 * Returns filestr on success and "" for a null bitmap. It returns null when writing fails, and
	 * filestr without writing anything when the file exists and bcover is false. Images are
	 * written as JPEG at quality 70.
	 */
	public static String saveBitmaptoLocalFile(String filestr, Bitmap b, boolean bcover) {
		String path = "";
		if (b == null) {
			return path;
		}

		// 文件不存在需要先创建
		File file = new File(filestr);
		if (!file.exists()) {
			try {
				// A failed createNewFile is only printed; opening the FileOutputStream then
				// decides whether the write goes ahead.
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			if(!bcover)//如果不覆盖，存在就直接返回成功吧
				return filestr;
		}
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(filestr));
			if (null == bos) {
				return null;
			}
			b.compress(Bitmap.CompressFormat.JPEG, 70, bos);
			bos.flush();
			bos.close();
			path = filestr;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			path = null;
		} catch (IOException e) {
			e.printStackTrace();
			path = null;
			// The file is let go even when writing it failed.
			try {
				bos.close();
			} catch (IOException e1) {
			}
		}
		return path;
	}

	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Any decoding failure is logged, and null is returned.
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
		}
		return bitmap;
	}

	private void getPic(String realpath) {

		Logger.e(TAG, "getPic:" + realpath);
		Log.i("TAG", "filesize:" + FileUtils.getFileSize(realpath));
		// Rejects a null or empty path, or a file that FileUtils reports as size 0, so no empty
		// capture reaches uploadFile.
		if (realpath == null || realpath.equals("") || FileUtils.getFileSize(realpath) == 0) {
			Logger.e(TAG, "getPic file data is fault:");
			return;
		}
		Uri.parse(realpath);
		Logger.e(TAG, "getPic:" + realpath + "phototype mName:" + mName);
		uploadFile(realpath);
	}

	/**
	 * Hook called synchronously from getPic with the final image path; it does nothing here, and
	 * subclasses override it to upload the file.
	 */
	protected void uploadFile(String realpath) {
	}

	
}
