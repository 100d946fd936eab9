/*
 * Shows the string passed in the "qrcode" intent extra as a QR code image; tapping the surrounding
 * layout closes the screen. If generating the image throws, the error is printed and the image
 * stays empty.
 */
package com.dravetec.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrador.base.BaseActivity;
import com.zalrador.message.utils.ImageUtils;
import com.alrorio.R;

/**
 * 二维码
 */
public class MyQrcodeFragment extends BaseActivity implements View.OnClickListener{
	// 显示二维码关联图片
		private ImageView big_im;  
		private LinearLayout show_big_image_layout;
		private String qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		this.setContentView(R.layout.my_qrcode_fragment);
		
		qrcode = getIntent().getStringExtra("qrcode");
		initUI();
	}
	private void initUI() {
		show_big_image_layout = (LinearLayout) findViewById(R.id.show_big_image_layout);
		big_im = (ImageView) findViewById(R.id.big_im);
		
		show_big_image_layout.setOnClickListener(this);
		
		try {
			big_im.setBackgroundDrawable(ImageUtils.generateQRCode(qrcode, this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onClick(View v) {
		finish();
		
	}
}
