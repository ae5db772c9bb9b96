/*
 * Stand-in for the WeChat open SDK: a text message's content (extra "text"). No WeChat here.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;

	@Override
	public void toBundle(Bundle b) {
		b.putString("text", text);
	}
}
