/*
 * Renders text as a 400 by 400 black-and-white QR code. It walks the zxing BitMatrix into an ARGB
 * pixel array and wraps the bitmap as a Drawable. Text zxing cannot encode gives null.
 */
package com.zalrador.message.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 图片工具：二维码。
 */
public class ImageUtils {
	private static final int QR_SIZE = 400;

	/** 把文字画成黑白二维码；内容无法编码时返回 null */
	public static Drawable generateQRCode(String content, Context context) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// The pixel array is row-major while the matrix takes x first; for example,
					// x=3, y=2 lands at index 2*400+3 = 803.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (WriterException e) {
			return null;
		}
	}
}
