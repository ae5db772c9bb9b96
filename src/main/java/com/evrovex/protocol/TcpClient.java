/*
 * Keeps one Netty TCP connection to a fixed host and port, with a pipeline that decodes and
 * encodes messages through MessageConverter and hands them to ClientHandler. contect blocks until
 * the connection is up or fails, discontect releases the channel and event loop, and send writes
 * one buffer and waits for the result.
 */
package com.evrovex.protocol;

import com.evrovex.log.LogUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * 与服务器的TCP长链接
 */
public class TcpClient {

	// 链接超时(毫秒)
	private static final int CONNECT_TIMEOUT = 5000;

	private String host;
	private int port;
	private EventLoopGroup group;
	private Channel channel;

	public TcpClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * 同步链接服务器, 失败时isConnected()为false
	 */
	public void contect() {
		// Each call makes a new group; a previous one is shut down only by discontect.
		group = new NioEventLoopGroup();
		Bootstrap bootstrap = new Bootstrap();
		bootstrap.group(group)
				.channel(NioSocketChannel.class)
				.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) throws Exception {
						// Handlers run in the order given: decoder, encoder, then ClientHandler.
						ch.pipeline().addLast(MessageConverter.getDecoder(),
								MessageConverter.getEncoder(), new ClientHandler());
					}
				});
		try {
			// sync blocks the calling thread until connected, or until the 5000 ms timeout fails
			// the attempt.
			channel = bootstrap.connect(host, port).sync().channel();
		} catch (Exception e) {
			LogUtil.printOutInfo("链接服务器失败>>>> " + host + ":" + port + " " + e);
			// On failure the channel and group are both released and left null, so isConnected
			// returns false.
			discontect();
		}
	}

	public void discontect() {
		// Nulling the fields makes a repeated call do nothing.
		if (channel != null) {
			channel.close();
			channel = null;
		}
		if (group != null) {
			group.shutdownGracefully();
			group = null;
		}
	}

	public boolean isConnected() {
		return channel != null && channel.isActive();
	}

	public Channel getChannel() {
		return channel;
	}

	/**
	 * 发送数据并等待写完
	 * 
	 * @return 是否发送成功
	 */
	public boolean send(ByteBuf buf) {
		if (!isConnected()) {
			return false;
		}
		// 失败时保留数据, ProtocolRequestMgr会用同一个ByteBuf重发
		buf.retain();
		// awaitUninterruptibly waits for the write to finish, so send blocks like contect.
		boolean success = channel.writeAndFlush(buf).awaitUninterruptibly().isSuccess();
		if (success) {
			buf.release();
		}
		return success;
	}
}
