/*
 * Builds the 4-byte length-prefix encoder and decoder used to frame protocol packets.
 */
package com.evrovex.protocol;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

public class MessageConverter {
	public static ChannelOutboundHandlerAdapter getEncoder(){
		return new LengthFieldPrepender(4);
	}
	
	public static ChannelInboundHandlerAdapter getDecoder(){
		// Reads the 4-byte length at offset 0 and strips it, so a frame whose length field is 10
		// yields only its 10-byte body.
		return new LengthFieldBasedFrameDecoder(
				Integer.MAX_VALUE, 0, 4, 0, 4);
	}
}
