/*
 * Encodes a Bitmap as PNG bytes for sharing; PNG is lossless, so the quality 100 is ignored, and
 * the bitmap is recycled only after compressing.
 */
package com.evrovex.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具类
 */
public class WeixinUtil {

	/**
	 * 图片转PNG字节数组
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
