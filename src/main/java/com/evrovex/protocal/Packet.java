/*
 * Wraps one message as a single byte array whose first ProtocalHeader.LENGTH bytes are the header
 * and whose remaining bytes are the body. The header object is parsed from the array on the first
 * getHeader call and cached until setData replaces the array. Reading goes through
 * parseAttributeTo, which starts just after the header by default. Building goes through the
 * static write overloads, which serialize attributes or a model and put a header's bytes in front;
 * toBytes reuses this packet's own header for that.
 */
package com.evrovex.protocal;

import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalUtils;

import java.io.Serializable;
import java.util.Collection;

/**
 * 通信消息包<br>
 * 报文格式: [PacketHeader][PacketBody]
 * 
 */
public class Packet implements Serializable {

	/**
	 * 完整byte数组
	 */
	public static final int TYPE_ALL = 0;
	/**
	 * 消息头
	 */
	public static final int TYPE_HEADER = 1;
	/**
	 * 消息体
	 */
	public static final int TYPE_BODY = 2;

	private static final long serialVersionUID = -375978670980754501L;

	/**
	 * 完整的byte数组, 包含报文头和报文体
	 */
	private byte[] data;
	/**
	 * 报文头
	 */
	private ProtocalHeader header;

	/**
	 * Returns the held array itself, not a copy.
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * 获取完整或局部的消息
	 * 
	 * @param type
	 *            {@link #TYPE_ALL}, {@link #TYPE_HEADER}, {@link #TYPE_BODY}
	 * @return
	 * 
	 */
	public byte[] getData(int type) {
		byte[] data = null;
		// TYPE_ALL returns the same reference as getData(); the header and body are cut out with
		// ByteUtils.getBytes. Example: a 32-byte packet gives 20 header bytes and a 12-byte body
		// starting at offset 20.
		if (type == TYPE_ALL) {
			data = this.getData();
		} else {
			if (this.data == null) {
				return null;
			}
			if (type == TYPE_HEADER) {
				data = ByteUtils.getBytes(this.data, 0,
						ProtocalHeader.LENGTH);
			} else if (type == TYPE_BODY) {
				int start = ProtocalHeader.LENGTH;
				data = ByteUtils.getBytes(this.data, start, this.data.length
						- start);
			} else {
				// Any type other than the three constants is rejected.
				throw new IllegalArgumentException();
			}
		}

		return data;
	}

	public void setData(byte[] data) {
		// The constructor also goes through here, so a constructed Packet never holds a null or
		// empty array.
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException("data is not allow null or empty.");
		}
		this.data = data;
		// Dropping the cached header makes getHeader reparse from the new array.
		this.header = null;
	}

	public Packet(byte[] data) {
		setData(data);
	}

	public ProtocalHeader getHeader() {
		if (header == null) {
			this.header = ProtocalUtils.parseHeader(this.data);
		}
		return header;
	}

	public int length() {
		return data == null ? 0 : data.length;
	}

	/**
	 * The new message keeps this packet's header fields unchanged (for example the same
	 * sequenceId) and gets a new body.
	 */
	public byte[] toBytes(BaseType<?>... attributes) {
		return write(getHeader(), attributes);
	}

	public byte[] toBytes(Collection<BaseType<?>> attributes) {
		return write(getHeader(), attributes);
	}

	public byte[] toBytes(ProtocalModel attributeModel){
		return write(getHeader(), attributeModel);
	}

	public int parseAttributeTo(BaseType<?>... attributes) {
		// The default offset skips the header, so parsing begins at the first body byte.
		return parseAttributeTo(ProtocalHeader.LENGTH, attributes);
	}

	public int parseAttributeTo(int offset, BaseType<?>... attributes) {
		// Returns whatever ProtocalUtils.parseToHandler yields for these attributes.
		return ProtocalUtils.parseToHandler(data, offset, attributes);
	}

	public int parseAttributeTo(ProtocalModel attributeModel){
		return parseAttributeTo(ProtocalHeader.LENGTH, attributeModel);
	}

	public int parseAttributeTo(int offset, ProtocalModel attributeModel) {
		return attributeModel.parse(data, offset);
	}

	/**
	 * 将输入的消息转换为字节数组的格式。
	 * 
	 * @param header 数据头
	 * @param attributes 属性类型列表 
	 * @return {@link BaseType#toBytes()}
	 * 
	 */
	public static byte[] write(ProtocalHeader header, BaseType<?> ... attributes){
		byte[] data = null;
		// An empty list is rejected before serializing, so this overload never builds a
		// header-only message.
		if (attributes == null || attributes.length == 0) {
			throw new IllegalArgumentException("attributes is not allow null or empty.");
		}

		data = ProtocalUtils.handlerToByte(attributes);

		return mergeBytes(header, data);
	}

	/**
	 * 将输入的消息转换为字节数组的格式。
	 * 
	 * @param header 数据头
	 * @param attributes 属性类型列表 
	 * @return {@link BaseType#toBytes()}
	 * 
	 */
	public static byte[] write(ProtocalHeader header, Collection<BaseType<?>> attributes){
		byte[] data = null;
		if (attributes == null || attributes.size() == 0) {
			throw new IllegalArgumentException("attributes is not allow null or empty.");
		}

		data = ProtocalUtils.handlerToByte(attributes);

		return mergeBytes(header, data);
	}

	/**
	 * 将输入的消息转换为字节数组的格式。
	 * 
	 * @param header 数据头
	 * @param model 属性模型
	 * @return 完整的协议消息
	 * 
	 */
	public static byte[] write(ProtocalHeader header, ProtocalModel model){
		byte[] data = null;

		data = ProtocalUtils.modelToBytes(model);

		return mergeBytes(header, data);
	}

	/*
	 * 生成完整的协议消息
	 */
	private static byte[] mergeBytes(ProtocalHeader header, byte[] bytes) {
		// The header bytes come first and the body bytes follow.
		return ByteUtils.mergeBytes(header.toBytes(), bytes);
	}

}
