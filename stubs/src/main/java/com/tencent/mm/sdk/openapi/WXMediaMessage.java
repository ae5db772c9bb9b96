/*
 * Stand-in for the WeChat open SDK: a message (title, description, thumbnail and one media object). No
 * WeChat here; its fields go to the WeChat app as extras "title", "description", "thumb_data", then the
 * media object's.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	public String title;
	public String description;
	/** 缩略图, PNG */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public void setThumbImage(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG here; the SDK's setThumbImage writes JPEG at quality 85.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		thumbData = out.toByteArray();
	}

	void toBundle(Bundle b) {
		b.putString("title", title);
		b.putString("description", description);
		b.putByteArray("thumb_data", thumbData);
		if (mediaObject != null) {
			mediaObject.toBundle(b);
		}
	}

	/** 消息内容: 文字, 网页, 应用数据 */
	public interface IMediaObject {
		void toBundle(Bundle b);
	}
}
