/*
 * Same role as Date64Type, but uses the ByteUtils 32-bit date conversions and occupies
 * LENGTH_DATE32 bytes. A null date counts as time 0 in getTime and compareTo.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalUtils;

import java.util.Date;

/**
 * 以4字节存储的日期
 *
 */
public class DateType extends BaseType<Date> implements Comparable<DateType> {

	private static final long serialVersionUID = -6711991119330580657L;
	
	public DateType() {}
	
	public DateType(Date value) {
		super(value);
	}
	
	public DateType(long time) {
		this(new Date(time));
	}

	@Override
	public byte[] toBytes() {
		return ByteUtils.date32ToByte(getValue());
	}

	@Override
	public int parse(byte[] bytes, int offset) {
		try {
			setValue(ByteUtils.getDate32(bytes, offset));
		} catch (IndexOutOfBoundsException e) {
			// Input that is too short is reported through ProtocalUtils.throwParseException with
			// the buffer length and the offset.
			ProtocalUtils.throwParseException("DateType", bytes.length, offset);
		}
		return offset + ByteUtils.LENGTH_DATE32;
	}

	@Override
	public int getLength() {
		return ByteUtils.LENGTH_DATE32;
	}

	@Override
	public int compareTo(DateType o) {
		long t1 = this.getTime();
		long t2 = o.getTime();
		// Explicit comparison avoids casting a long difference to int, which could overflow.
		return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
	}
	
	@Override
	public DateType clone() {
		// The clone shares the same mutable Date object with the original.
		return super.cloneTo(getClass());
	}

	public long getTime() {
		return value == null ? 0 : value.getTime();
	}

	public static DateType valueOf(Date value) {
		return new DateType(value);
	}
	
	public static DateType valueOf(long time){
		return new DateType(time);
	}
	
	public static DateType create() {
		return new DateType();
	}

	public static DateType now() {
		return new DateType(new Date());
	}
}
