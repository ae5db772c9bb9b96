/*
 * Stand-in for the WeChat open SDK: an app message's data (extras "file_data", "ext_info"). No WeChat here.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public byte[] fileData;
	public String extInfo;

	@Override
	public void toBundle(Bundle b) {
		b.putByteArray("file_data", fileData);
		b.putString("ext_info", extInfo);
	}
}
