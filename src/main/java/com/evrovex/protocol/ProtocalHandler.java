/*
 * Turns a received response into a Packet and posts it to the main-thread handler from
 * ProtocolRequestMgr, using the header's sequence id as the message code so the pending listener
 * for that request can be found.
 */
package com.evrovex.protocol;

import android.os.Handler;
import android.os.Message;

import com.evrovex.protocal.Packet;
import com.evrovex.protocal.ProtocalException;
import com.evrovex.protocal.ProtocalHeader;

public class ProtocalHandler {
	public static byte[] doExecute(byte[] bytes) throws ProtocalException{
		return null;
	}
	
	public static void doResult(byte[] bytes) throws ProtocalException{
		Packet packet = new Packet(bytes);
		
		ProtocalHeader header = packet.getHeader();
		Handler mainHandler = ProtocolRequestMgr.getMainHandler();
		Message msg = mainHandler.obtainMessage();
		msg.what = header.getSequenceId();
		msg.obj = packet;
		msg.sendToTarget();
	}
}
