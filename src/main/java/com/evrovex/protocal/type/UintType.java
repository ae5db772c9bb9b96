/*
 * Wraps a non-negative Integer as a 4-byte protocol field. toBytes writes it big-endian through
 * ByteUtils. parse reads 4 bytes at an offset and returns the offset just past them, so callers
 * can chain fields one after another.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalUtils;

public class UintType extends BaseType<Integer> implements Comparable<UintType> {

	private static final long serialVersionUID = -875202761336396528L;

	@Override
	public void setValue(Integer value) {
		if (value == null || value < 0)
			throw new IllegalArgumentException("Value is not allow null or less then 0.");
		super.setValue(value);
	}
	
	public UintType() {
		super();
		this.value = 0;
	}
	
	public UintType(int value) {
		super(value);
	}
	
	@Override
	public byte[] toBytes() {
		return ByteUtils.intToByte(value);
	}

	@Override
	public int parse(byte[] bytes, int offset) {
		try {
			// Calls the parent setter and skips the range check in setValue above, so the bytes FF
			// FF FF FF parse to -1.
			super.setValue(ByteUtils.getInt(bytes, offset));
		} catch (IndexOutOfBoundsException e) {
			// A short array, such as 3 bytes at offset 0, ends here in a ProtocalException.
			ProtocalUtils.throwParseException("UintType", bytes.length, offset);
		}
		
		return offset + ByteUtils.LENGTH_INT;
	}

	@Override
	public int getLength() {
		return ByteUtils.LENGTH_INT;
	}

	@Override
	public int compareTo(UintType o) {
		return value.compareTo(o.value);
	}
	
	@Override
	public UintType clone() {
		return super.cloneTo(this.getClass());
	}
	
	public boolean isValue(int value) {
		return this.value == value;
	}
	
	public static UintType valueOf(int value) {
		return new UintType(value);
	}
	
	public static UintType create() {
		return new UintType();
	}
}
