/*
 * Fixed-length char array value. The wire form carries no count, so the length must be known
 * before parsing, either from a constructor or from setLength. setValue replaces length with the
 * array's size, and parse advances the offset by length.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalUtils;

/**
 * 等长度字符数组
 *
 */
public class UcharType extends BaseType<char[]> {

	private static final long serialVersionUID = 8674091495509950303L;
	
	/**
	 * 长度，默认为0
	 */
	private int length;
	
	@Override
	public int getLength() {
		return length;
	}
	
	public void setLength(int length) {
		if(length < 0){
			// Zero is allowed; only negative lengths are rejected.
			throw new IllegalArgumentException("length must be greater then 0.");
		}
		this.length = length;
	}

	@Override
	public void setValue(char[] value) {
		// A null array throws NullPointerException here when its length is read.
		length = value.length;
		super.setValue(value);
	}

	public UcharType(char[] value) {
		setValue(value);
	}

	public UcharType(int length) {
		this.length = length;
	}

	public boolean isEmpty() {
		return value == null || value.length == 0;
	}

	@Override
	public byte[] toBytes() {
		// A null value writes no bytes.
		return this.value == null ? new byte[0] : ByteUtils.charsToByte(value);
	}

	@Override
	public int parse(byte[] bytes, int offset) {
		try {
			// Reads length units starting at offset through ByteUtils.getChars, and setValue then
			// stores them and sets length to the array size.
			setValue(ByteUtils.getChars(bytes, offset, this.length));
		} catch (IndexOutOfBoundsException e) {
			ProtocalUtils.throwParseException("UcharType", bytes.length, offset);
		}
		return offset + this.length;
	}
	
	@Override
	public UcharType clone() {
		return super.cloneTo(getClass());
	}
	
	public static UcharType valueOf(char[] value) {
		return new UcharType(value);
	}
	
	public static UcharType valueOf(char value) {
		return new UcharType(new char[] { value });
	}
	
	public static UcharType create(int length) {
		return new UcharType(length);
	}

}
