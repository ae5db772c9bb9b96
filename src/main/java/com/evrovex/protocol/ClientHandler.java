/*
 * Acts as the last inbound handler on the client channel: each received ByteBuf is copied to a
 * byte array and passed to ProtocalHandler.doResult, which hands the response to the main thread,
 * while any pipeline exception is logged by kind and ends the connection.
 */
package com.evrovex.protocol;

import com.evrovex.log.LogUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.ReadTimeoutException;

import java.io.IOException;

public class ClientHandler extends SimpleChannelInboundHandler<Object>{

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg)
			throws Exception {
		// Only ByteBuf messages are parsed; any other object is logged and dropped.
		if (msg instanceof ByteBuf){
			LogUtil.printOutInfo("ClientHandler-Thread", Thread.currentThread().getId() +"_ID");
			LogUtil.printOutInfo("ClientHandler", "Response ByteBuf data...");
			ByteBuf buf = (ByteBuf) msg;
			byte[] data = ByteBufUtils.toBytes(buf);
			ProtocalHandler.doResult(data);
		}else {
			LogUtil.printOutInfo("Undefined mssage format. " + msg);
		}
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		LogUtil.printOutInfo("Unknow error." + cause);
		if (isServerClosedException(cause)){
			LogUtil.printOutInfo("Server closed." + cause);
		}else if(cause instanceof ReadTimeoutException){
			LogUtil.printOutInfo("Read Timeout." +
					ctx.channel().localAddress().toString());
		}else {
			LogUtil.printOutInfo("Unknow error." + cause);
		}
		// Every exception path reaches this close, so the channel is shut whatever the cause.
		ctx.close();
	}
	
	private static boolean isServerClosedException(Throwable cause){
		// A server disconnect is recognised only as an IOException whose message contains this
		// exact text, so other wording or locales fall through to false.
		if (cause instanceof IOException){
			if (cause.getMessage() != null
					&& cause.getMessage().contains("远程主机强迫关闭了一个现有的连接")){
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
}
