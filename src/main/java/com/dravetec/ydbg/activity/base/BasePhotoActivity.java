package com.dravetec.ydbg.activity.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alrorio.R;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.MyApplication;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;

import org.apache.http.Header;
import org.lorreno.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base for screens that attach photos (feedback, new customer, new visit plan). The picked photos
 * are kept as paths in MyApplication.getPhotoDataList() and shown in a grid whose last cell adds
 * one more through the camera/album popup of BaseMainActivity.
 */
public class BasePhotoActivity extends BaseActivity {

	private GridView mPhotoGrid;
	private PhotoGridAdapter mPhotoAdapter;
	// 照片类型，作为选图弹窗的 mName 保存
	private String mPhotoType = "";
	// 已上传照片的地址，uploadPhotos 填写
	protected List<String> imagUrlList = new ArrayList<String>();
	private LinkedList<String> photoQueue = new LinkedList<String>();
	private Runnable afterUpload;

	/**
	 * 初始化照片表格：已选照片加末尾的"添加"格。点"添加"弹出拍照/相册。
	 * @param gridView 显示照片的表格
	 * @param type 照片类型，交给选图弹窗
	 */
	public void initGridView(GridView gridView, int type) {
		mPhotoGrid = gridView;
		mPhotoType = String.valueOf(type);
		mPhotoAdapter = new PhotoGridAdapter();
		mPhotoGrid.setAdapter(mPhotoAdapter);
		mPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mPhotoAdapter.isAddCell(position)) {
					hideKeyboard();
					// The crop overload wires the popup buttons itself; false keeps the photo
					// uncropped.
					showWnd(mPhotoGrid, (ImageView) view, mPhotoType, false);
				}
			}
		});
	}

	/**
	 * The popup flow always writes the same temp file, so a copy of it is kept per photo and its
	 * path added to the photo list.
	 */
	@Override
	protected void uploadFile(String realpath) {
		File dir = new File(getCacheDir(), "photo");
		dir.mkdirs();
		File photo = new File(dir, System.currentTimeMillis() + ".jpg");
		if (copyFile(new File(realpath), photo)) {
			MyApplication.getInstance().getPhotoDataList().add(photo.getPath());
			mPhotoAdapter.refresh();
		} else {
			Logger.e(TAG, "uploadFile copy failed:" + realpath);
		}
	}

	/**
	 * Uploads the picked photos one at a time to /upload/, collecting their addresses in
	 * imagUrlList, then runs send. A failed upload stops there with its message; the photos stay
	 * picked for another try.
	 */
	protected void uploadPhotos(Runnable send) {
		imagUrlList.clear();
		photoQueue = new LinkedList<String>(MyApplication.getInstance().getPhotoDataList());
		afterUpload = send;
		DialogLoading.getInstance().showLoading(this);
		uploadNext();
	}

	private void uploadNext() {
		String path = photoQueue.poll();
		if (path == null) {
			afterUpload.run();
			return;
		}
		try {
			RequestParams params = new RequestParams();
			params.put("file", new File(path), "application/octet-stream");
			HttpUtilQdbEx.newPostParams(context, "/upload/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					if (response != null && String.valueOf(response.get("resid")).equals("0")) {
						imagUrlList.add(String.valueOf(response.get("imgurl")));
						uploadNext();
					} else {
						DialogLoading.getInstance().dimissLoading();
						ToastUtil.showMessage(context, response == null ? getString(R.string.connect_failure)
								: String.valueOf(response.get("resmsg")));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(context, R.string.connect_failure);
				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return converter.convertStringToMap(rawJsonData);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			DialogLoading.getInstance().dimissLoading();
			ToastUtil.showMessage(context, R.string.connect_failure);
		}
	}

	/**
	 * 清空已选照片并关闭页面
	 */
	public void doDestroy() {
		MyApplication.getInstance().getPhotoDataList().clear();
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key leaves like the title bar's back: the picked photos are dropped.
		doDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPhotoAdapter.refresh();
	}

	private static boolean copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cells for a snapshot of the photo list plus the "add" cell at the end; refresh() takes a new
	 * snapshot, since the subclasses drain the shared list while uploading.
	 */
	private class PhotoGridAdapter extends BaseAdapter {
		private List<String> photos = new ArrayList<String>(MyApplication.getInstance().getPhotoDataList());

		void refresh() {
			photos = new ArrayList<String>(MyApplication.getInstance().getPhotoDataList());
			notifyDataSetChanged();
		}

		boolean isAddCell(int position) {
			return position == photos.size();
		}

		@Override
		public int getCount() {
			return photos.size() + 1;
		}

		@Override
		public String getItem(int position) {
			return isAddCell(position) ? null : photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView cell = (ImageView) convertView;
			if (cell == null) {
				int size = (int) (80 * getResources().getDisplayMetrics().density);
				cell = new ImageView(BasePhotoActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
				cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			if (isAddCell(position)) {
				ImageLoader.getInstance().cancelDisplayTask(cell);
				cell.setImageResource(R.drawable.sign_add_img);
			} else {
				ImageLoader.getInstance().displayImage("file://" + photos.get(position), cell);
			}
			return cell;
		}
	}
}
