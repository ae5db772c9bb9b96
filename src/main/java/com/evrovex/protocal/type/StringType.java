/*
 * Writes a string as a 4-byte byte count followed by its bytes in the chosen charset, or UTF-8
 * when none is set. The encoded length is cached in length: toBytes and parse set it, setValue
 * resets it to -1, and getLength computes it on demand.
 */
package com.evrovex.protocal.type;

import com.evrovex.protocal.utils.ByteUtils;
import com.evrovex.protocal.utils.ProtocalUtils;

import java.nio.charset.Charset;

public class StringType extends BaseType<String> implements
		Comparable<StringType> {

	private static final long serialVersionUID = -4968557295882281040L;

	private static final int LEN = 4;
	
	private int length = -1;
	
	// Charset is not Serializable; a copy made by serialization falls back to UTF-8 in getCharset.
	private transient Charset charset;

	public StringType() {
	}

	public StringType(String value) {
		this.value = value;
	}
	
	public StringType(String value, Charset charset) {
		this.value = value;
		this.charset = charset;
	}
	
	public StringType(Charset charset) {
		this.charset = charset;
	}

	public Charset getCharset() {
		if (charset == null) {
			charset = ByteUtils.UTF8;
		}
		return charset;
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	@Override
	public void setValue(String value) {
		this.length = -1;
		this.value = value;
	}
	
	@Override
	public byte[] toBytes() {
		byte[] bytes;
		byte[] bb = null;
		if (this.value != null) {
			bb = value.getBytes(getCharset());
		}
		// A null value is written as a count of 0 with no bytes, the same as an empty string.
		int len = bb == null ? 0 : bb.length;
		// Example: "héllo" is 6 bytes in UTF-8, so length becomes 10 and the count field holds 6.
		this.length = LEN + len;
		bytes = new byte[length];
		
		int offset = ByteUtils.putInt(bytes, 0, len);
		if (len > 0) {
			ByteUtils.putBytes(bytes, offset, bb);
		}
		return bytes;
		
	}

	@Override
	public int parse(byte[] bytes, int offset) {
		int len = 0;
		String val = null;
		try {
			len = ByteUtils.getInt(bytes, offset);
			// A negative count is reported as a parse error instead of being used as a length.
			if (len < 0) {
				ProtocalUtils.throwParseException("StringType", bytes.length, offset);
			}
			if (len > 0) {
				val = ByteUtils.getString(bytes, offset + LEN, len, getCharset());
			}
		} catch (IndexOutOfBoundsException e) {
			ProtocalUtils.throwParseException("StringType", bytes.length, offset);
		}
		// A count of 0 is read back as "" rather than null, so a null value comes back from a
		// round trip as an empty string.
		setValue(val == null ? "" : val);
		// Set after setValue, which had just reset the cache to -1.
		this.length = LEN + len;
		return offset + this.length;
	}

	@Override
	public int getLength() {
		if (this.length == -1) {
			if (this.value == null || value.length() == 0) {
				this.length = LEN;
			} else {
				// Counts encoded bytes rather than chars, because multi-byte characters lengthen
				// the output.
				this.length = LEN + value.getBytes(getCharset()).length;
			}
		}
		return this.length;
	}

	@Override
	public int compareTo(StringType o) {
		// A null value sorts before any string, and two nulls compare equal.
		return this.value != null ? (o.value != null ? this.value.compareTo(o.value) : 1) : (o.value != null ? -1 : 0);
	}

	@Override
	public StringType clone() {
		return super.cloneTo(getClass());
	}

	public boolean isEmpty() {
		return this.getValue() == null || this.getValue().length() == 0;
	}

	public static StringType valueOf(String value){
		return new StringType(value);
	}

	public static StringType valueOf(String value, Charset charset){
		return new StringType(value, charset);
	}
	
	public static StringType create() {
		return new StringType();
	}

	public static StringType create(Charset charset) {
		return new StringType(charset);
	}
}
