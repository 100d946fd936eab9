/*
 * Shows the current user's own card: name, phone, a sex-dependent image and a QR code, all read
 * from SharedPreferencesUtil when the dialog is created. The QR code, built by
 * ImageUtils.generateQRCode, encodes "qrcode_makefrends" followed by the stored user id. Tapping
 * the QR code closes the dialog.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.message.utils.ImageUtils;
import com.zalrador.utils.SharedPreferencesUtil;
import com.alrorio.R;

public class MyselfQRCodeDialog extends Dialog {
	private ImageView bigImageView;
	private ImageView m_avt_img;
	/**
	 * The constructor overwrites this with the loader the caller passes.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private TextView m_name_tv, m_tel_tv;
	private Context mContext;
	private ImageView m_sex_img;
	public MyselfQRCodeDialog(Context applicationContext,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super(applicationContext, R.style.MyDialogStyle);
		this.mContext = applicationContext;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_pic_dialog);
		m_avt_img = (ImageView) findViewById(R.id.m_avt_img);
		bigImageView = (ImageView) findViewById(R.id.bigPic);
		m_name_tv = (TextView) findViewById(R.id.m_name_tv);
		m_tel_tv = (TextView) findViewById(R.id.m_tel_tv);
		m_name_tv.setText(SharedPreferencesUtil.getMyUserName(mContext));
		m_tel_tv.setText(SharedPreferencesUtil.readPhoneNum(mContext));
		m_sex_img = (ImageView)findViewById(R.id.m_sex_img);
		// Only this branch sets the sex image; the other branch loads the stored face URL into the
		// avatar view instead.
		if (SharedPreferencesUtil.getMyUserSex(mContext).equals("男")) {

			m_sex_img.setBackgroundResource(R.drawable.man_img);
		} else {
			imageLoader.displayImage(SharedPreferencesUtil.getMyFaceUrl(mContext), m_avt_img, options);
		}
		bigImageView.setBackgroundDrawable(ImageUtils.generateQRCode(
				"qrcode_makefrends" + SharedPreferencesUtil.readUserid(mContext),mContext));
		bigImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
