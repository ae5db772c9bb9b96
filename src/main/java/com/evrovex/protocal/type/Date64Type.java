/*
 * Encodes a Date as a fixed LENGTH_DATE-byte value through ByteUtils and decodes it back at an
 * offset, returning the offset just past it. A null date counts as time 0 in getTime and therefore
 * in compareTo.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalUtils;

import java.util.Date;

/**
 * 基于长整型时间戳的日期
 * 
 */
public class Date64Type extends BaseType<Date> implements Comparable<Date64Type> {

	private static final long serialVersionUID = -6711993119330580657L;
	
	public Date64Type() {}
	
	public Date64Type(Date value) {
		super(value);
	}
	
	public Date64Type(long time) {
		this(new Date(time));
	}

	@Override
	public byte[] toBytes() {
		return ByteUtils.dateToByte(getValue());
	}

	@Override
	public int parse(byte[] bytes, int offset) {
		try {
			setValue(ByteUtils.getDate(bytes, offset));
		} catch (IndexOutOfBoundsException e) {
			// Input that is too short is reported through ProtocalUtils.throwParseException with
			// the buffer length and the offset.
			ProtocalUtils.throwParseException("Date64Type", bytes.length, offset);
		}
		return offset + ByteUtils.LENGTH_DATE;
	}

	@Override
	public int getLength() {
		return ByteUtils.LENGTH_DATE;
	}

	@Override
	public int compareTo(Date64Type o) {
		long t1 = this.getTime();
		long t2 = o.getTime();
		// Explicit comparison avoids casting a long difference to int, which could overflow.
		return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
	}
	
	@Override
	public Date64Type clone() {
		// The clone shares the same mutable Date object with the original.
		return super.cloneTo(getClass());
	}

	public long getTime() {
		return value == null ? 0 : value.getTime();
	}

	public static Date64Type valueOf(Date value) {
		return new Date64Type(value);
	}
	
	public static Date64Type valueOf(long time){
		return new Date64Type(time);
	}

	public static Date64Type now() {
		return new Date64Type(new Date());
	}
	
	public static Date64Type create() {
		return new Date64Type();
	}
}
