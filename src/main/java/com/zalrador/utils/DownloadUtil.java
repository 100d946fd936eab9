/*
 * Downloads an update package through the system DownloadManager and opens the installer when it
 * finishes. getInstance keeps one object per process holding the application context, so the
 * completion receiver registered on the first download outlives the calling screen. download
 * queues the request and stores its id in downloadId. The receiver is registered once and serves
 * all later downloads, and it ignores completion broadcasts for any other id, so only the most
 * recent download is installed.
 */
package com.zalrador.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import org.lorreno.utils.ToastUtil;

/**
 * 下载新版本安装包：交给系统 DownloadManager，下载完成后打开安装界面。
 */
public class DownloadUtil {

	private static final String TAG = "DownloadUtil";
	private static final String APK_TYPE = "application/vnd.android.package-archive";
	/**
	 * Created lazily under the class lock in getInstance; the context passed on later calls is
	 * ignored.
	 */
	private static DownloadUtil instance;

	private final Context context;
	/**
	 * Id of the last queued download; -1 until the first enqueue, and overwritten by each new
	 * download.
	 */
	private long downloadId = -1;
	private boolean receiverRegistered = false;

	private DownloadUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadUtil(context);
		}
		return instance;
	}

	/**
	 * Queues the download with a notification that stays after completion. iconRes is the app icon
	 * the callers pass; DownloadManager draws its own notification icon, so it is not used there.
	 */
	public void download(String url, int iconRes) {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (dm == null || StringUtil.isBlank(url)) {
			Logger.e(TAG, "download not possible:" + url);
			return;
		}
		Uri uri = Uri.parse(url);
		// A URL with no path gives null here, so the fixed name update.apk is used instead.
		String fileName = uri.getLastPathSegment();
		if (StringUtil.isBlank(fileName)) {
			fileName = "update.apk";
		}
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		request.setDescription(fileName);
		request.setMimeType(APK_TYPE);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		try {
			request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
		} catch (Exception e) {
			// no external storage: DownloadManager keeps the file in its own cache
			Logger.e(TAG, "download destination:" + e.getMessage());
		}
		// The receiver is registered before enqueue, so a download that finishes at once still
		// finds it listening.
		registerReceiver();
		downloadId = dm.enqueue(request);
		Logger.e(TAG, "download id:" + downloadId + " url:" + url);
		ToastUtil.showMessage(context, "正在下载新版本...");
	}

	private void registerReceiver() {
		if (receiverRegistered) {
			return;
		}
		receiverRegistered = true;
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Broadcasts for downloads queued by other apps or by earlier calls carry other
				// ids and are dropped here.
				if (id != downloadId) {
					return;
				}
				DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
				// This is null when the download did not succeed, which is reported as a failure.
				Uri file = dm.getUriForDownloadedFile(id);
				if (file == null) {
					ToastUtil.showMessage(ctx, "下载失败");
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(file, APK_TYPE);
				// Starting an activity from a non-activity context needs NEW_TASK; the read grant
				// lets the installer open the content URI.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					ctx.startActivity(install);
				} catch (Exception e) {
					Logger.e(TAG, "install:" + e.getMessage());
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// the completion broadcast comes from the download provider, another app
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
