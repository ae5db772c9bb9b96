/*
 * Wraps a non-null Long that is written and read as LENGTH_LONG bytes through ByteUtils. The
 * default constructor starts at 0L and setValue refuses null, so toBytes and compareTo always have
 * a value to unbox.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalUtils;

public class LongType extends BaseType<Long> implements
		Comparable<LongType> {

	private static final long serialVersionUID = -875202861336396528L;

	@Override
	public void setValue(Long value) {
		if(value == null){
			throw new IllegalArgumentException("Value is not allow null");
		}
		super.setValue(value);
	}

	public LongType(){
		this.value = 0L;
	}
	
	public LongType(long value) {
		super(value);
	}

	@Override
	public byte[] toBytes() {
		return ByteUtils.longToByte(value);
	}

	@Override
	public int parse(byte[] bytes, int offset) {
		try {
			// Calls the parent setter directly, skipping the null check, because getLong yields a
			// primitive.
			super.setValue(ByteUtils.getLong(bytes, offset));
		} catch (IndexOutOfBoundsException e) {
			// Input that is too short is reported through ProtocalUtils.throwParseException.
			ProtocalUtils.throwParseException("LongType", bytes.length, offset);
		}
		return offset + ByteUtils.LENGTH_LONG;
	}

	@Override
	public int getLength() {
		return ByteUtils.LENGTH_LONG;
	}

	@Override
	public int compareTo(LongType o) {
		return value.compareTo(o.value);
	}
	
	@Override
	public LongType clone() {
		return super.cloneTo(getClass());
	}

	public boolean isValue(long value) {
		// Unboxes the held Long, so the comparison is numeric and not by reference.
		return this.value == value;
	}
	
	public static LongType valueOf(long value){
		return new LongType(value);
	}
	
	public static LongType create() {
		return new LongType();
	}
}
