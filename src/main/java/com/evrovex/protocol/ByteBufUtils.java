/*
 * Converts between Netty ByteBuf and byte arrays: toBytes drains a received buffer into a new
 * array, and toByteBuf copies outgoing bytes into a buffer from the channel's own allocator.
 */
package com.evrovex.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;

public class ByteBufUtils {
	public static byte[] toBytes(ByteBuf buf){
		byte[] bytes = new byte[buf.capacity()];
		buf.readBytes(bytes);
		return bytes;
	}
	
	public static ByteBuf toByteBuf(Channel channle, byte[] data){
		ByteBufAllocator allocator = channle.alloc();
		ByteBuf buffer = allocator.buffer(data.length);
		buffer.writeBytes(data);
		return buffer;
	}
}
