/*
 * Wraps a non-negative Long as an 8-byte protocol field. toBytes writes it big-endian through
 * ByteUtils. parse reads 8 bytes at an offset and returns that offset plus 8, so an offset of 4
 * becomes 12.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalUtils;

public class UlongType extends BaseType<Long> implements Comparable<UlongType> {

	private static final long serialVersionUID = -875202763336396528L;
	
	@Override
	public void setValue(Long value) {
		if (value == null || value < 0)
			throw new IllegalArgumentException("Value is not allow null or less then 0.");
		super.setValue(value);
	}
	
	public UlongType() {
		super();
		this.value = 0L;
	}
	
	public UlongType(long value) {
		super(value);
	}
	
	@Override
	public byte[] toBytes() {
		return ByteUtils.longToByte(this.value);
	}

	@Override
	public int parse(byte[] bytes, int offset) {
		try {
			// Uses the parent setter and bypasses the range check in setValue, so eight 0xFF bytes
			// parse to -1.
			super.setValue(ByteUtils.getLong(bytes, offset));
		} catch (IndexOutOfBoundsException e) {
			// Fewer than 8 bytes after the offset, such as 5 bytes at offset 0, end in a
			// ProtocalException.
			ProtocalUtils.throwParseException("UlongType", bytes.length, offset);
		}
		return offset + ByteUtils.LENGTH_LONG;
	}

	@Override
	public int getLength() {
		return ByteUtils.LENGTH_LONG;
	}

	@Override
	public int compareTo(UlongType o) {
		return value.compareTo(o.value);
	}
	
	@Override
	public UlongType clone() {
		return super.cloneTo(this.getClass());
	}
	
	public boolean isValue(long value) {
		return this.value == value;
	}
	
	public static UlongType valueOf(long value) {
		return new UlongType(value);
	}
	
	public static UlongType create() {
		return new UlongType();
	}
}
