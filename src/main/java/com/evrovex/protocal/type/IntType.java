/*
 * Wraps a non-null Integer that is written and read as LENGTH_INT bytes through ByteUtils. The
 * default constructor starts at 0 and setValue refuses null, so toBytes and compareTo always have
 * a value to unbox.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalUtils;

public class IntType extends BaseType<Integer> implements
		Comparable<IntType> {

	private static final long serialVersionUID = -876202761336396528L;

	@Override
	public void setValue(Integer value) {
		if(value == null){
			throw new IllegalArgumentException("Value is not allow null");
		}
		super.setValue(value);
	}
	
	public IntType() {
		this.value = 0;
	}
	
	public IntType(int value) {
		super(value);
	}
	
	@Override
	public byte[] toBytes() {
		return ByteUtils.intToByte(value);
	}

	@Override
	public int parse(byte[] bytes, int offset) {
		try {
			// Calls the parent setter directly, skipping the null check, because getInt yields a
			// primitive.
			super.setValue(ByteUtils.getInt(bytes, offset));
		} catch (IndexOutOfBoundsException e) {
			// Input that is too short is reported through ProtocalUtils.throwParseException.
			ProtocalUtils.throwParseException("IntType", bytes.length, offset);
		}
		return offset + ByteUtils.LENGTH_INT;
	}

	@Override
	public int getLength() {
		return ByteUtils.LENGTH_INT;
	}

	@Override
	public int compareTo(IntType o) {
		return value.compareTo(o.value);
	}
	
	@Override
	public IntType clone() {
		return super.cloneTo(getClass());
	}

	public boolean isValue(int value) {
		// Unboxes the held Integer, so the comparison is numeric and not by reference.
		return this.value == value;
	}
	
	public static IntType valueOf(int value){
		return new IntType(value);
	}
	
	public static IntType create() {
		return new IntType();
	}
}
