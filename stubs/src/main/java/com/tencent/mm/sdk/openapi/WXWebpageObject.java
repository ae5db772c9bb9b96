/*
 * Stand-in for the WeChat open SDK: a shared web page's link (extra "webpage_url"). No WeChat here.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	@Override
	public void toBundle(Bundle b) {
		b.putString("webpage_url", webpageUrl);
	}
}
