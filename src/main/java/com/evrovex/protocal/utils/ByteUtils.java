package com.evrovex.protocal.utils;

import java.nio.charset.Charset;
import java.util.Date;

/**
 * Provides the utils of convert for individual type to byte array.
 */
public class ByteUtils {

	public static final int LENGTH_INT = 4;
	public static final int LENGTH_SHORT = 2;
	public static final int LENGTH_LONG = 8;
	
	/** 32位的短时间的字节长度 */
	public static final int LENGTH_DATE32 = 4; 
	public static final int LENGTH_DATE = 8;
	
	/** UTF-8 */
	public final static Charset UTF8 = Charset.forName("UTF-8"); 
	
	/** Mask of the low byte */
	private final static int FLAT = 0xFF; 
	
	/**
	 * Converts short to byte array.
	 * 
	 * @param input The short value that need to convert.
	 * @return The byte array.
	 */
	public static byte[] shortToByte(short input) {
		byte[] bytes = new byte[LENGTH_SHORT];
		// Big-endian, high byte first. For example, 0x1234 becomes {0x12, 0x34}, which is the
		// order getShort reads back.
		bytes[0] = (byte) (input >> 8);
		bytes[1] = (byte) (input >> 0);
		return bytes;
	}

	/**
	 * Gets the short value from specified byte array mapping from offset.
	 * 
	 * @param bytes The byte array that need to convert.
	 * @param offset The offset of byte array need to start with.
	 * @return The converted short value.
	 */
	public static short getShort(byte[] bytes, int offset) {
		// Each byte is masked so its sign does not spill into the other byte. For example, {0xFF,
		// 0x80} gives 0xFF80, which is -128.
		short ret = (short) (bytes[offset + 0] << 8 & (0xff << 8) | bytes[offset + 1] & (0xff << 0));
		return ret;
	}

	/**
	 * Converts int to byte array.
	 * 
	 * @param input The int value that need to convert.
	 * @return The byte array.
	 */
	public static byte[] intToByte(int input) {
		byte[] b = new byte[LENGTH_INT];
		// Big-endian, matching getInt and putInt. For example, 258 becomes {0, 0, 1, 2}.
		b[0] = (byte) (input >> 24);
		b[1] = (byte) (input >> 16);
		b[2] = (byte) (input >> 8);
		b[3] = (byte) (input >> 0);
		return b;
	}

	/**
	 * Converts int to byte array and put to specified byte array.
	 * 
	 * @param target The target byte array to put to.
	 * @param offset The offset of target byte array to start with.
	 * @param input The int value that need to convert.
	 * @return A new offset while the input while write to target byte array.
	 */
	public static int putInt(byte[] target, int offset, int input) {
		int index = offset;
		// Writes offset..offset+3. It needs four free bytes there and returns offset + 4 for the
		// next write.
		target[index++] = (byte) (input >> 24);
		target[index++] = (byte) (input >> 16);
		target[index++] = (byte) (input >> 8);
		target[index++] = (byte) (input >> 0);
		return index;
	}
	
	/**
	 * Gets the int value from specified byte array mapping from offset.
	 * 
	 * @param bytes The byte array that need to convert.
	 * @param offset The offset of byte array need to start with.
	 * @return The converted int value.
	 */
	public static int getInt(byte[] bytes, int offset) {
		// FLAT turns each signed byte into 0..255 before shifting. Without it, 0x80 would
		// sign-extend and set the upper bits. A short array throws ArrayIndexOutOfBoundsException,
		// which UintType catches.
		int ret = 0;

		// Use concatenate bytes
		ret = (bytes[offset + 0] & FLAT) << 24 | (bytes[offset + 1] & FLAT) << 16
				| (bytes[offset + 2] & FLAT) << 8 | (bytes[offset + 3] & FLAT) << 0;
		return ret;
	}

	/**
	 * Converts long to byte array.
	 * 
	 * @param input The long value that need to convert.
	 * @return The byte array.
	 */
	public static byte[] longToByte(long input) {
		byte[] bytes = new byte[LENGTH_LONG];
		// Big-endian over eight bytes, matching getLong.
		bytes[0] = (byte) (input >> 56);
		bytes[1] = (byte) (input >> 48);
		bytes[2] = (byte) (input >> 40);
		bytes[3] = (byte) (input >> 32);
		bytes[4] = (byte) (input >> 24);
		bytes[5] = (byte) (input >> 16);
		bytes[6] = (byte) (input >> 8);
		bytes[7] = (byte) (input >> 0);
		return bytes;
	}

	/**
	 * Gets the long value from specified byte array mapping from offset.
	 * 
	 * @param bytes The byte array that need to convert.
	 * @param offset The offset of byte array need to start with.
	 * @return The converted long value.
	 */
	public static long getLong(byte[] bytes, int offset) {
		// The mask is 0xFFL so each shift happens on a long. With an int mask, a shift by 56 would
		// act as 56 & 31 = 24.
		long ret = 0;

		// Use concatenate bytes
		ret = (bytes[offset + 0] & 0xFFL) << 56 | (bytes[offset + 1] & 0xFFL) << 48
				| (bytes[offset + 2] & 0xFFL) << 40 | (bytes[offset + 3] & 0xFFL) << 32
				| (bytes[offset + 4] & 0xFFL) << 24 | (bytes[offset + 5] & 0xFFL) << 16
				| (bytes[offset + 6] & 0xFFL) << 8 | (bytes[offset + 7] & 0xFFL) << 0;

		return ret;
	}

	/**
	 * Converts String to byte array.
	 * 
	 * @param input The string value that need to convert.
	 * @return The byte array.
	 */
	public static byte[] stringToByte(String input, Charset charset) {
		// Null input gives null, and empty input gives a new zero-length array. Callers must
		// handle both.
		if (input == null)
			return null;
		if (input.isEmpty())
			return new byte[] {};
		return input.getBytes(charset);
	}

	/**
	 * Converts String to byte array and put to specified byte array.
	 * 
	 * @param target The target byte array to put to.
	 * @param offset The offset of target byte array to start with.
	 * @param input The string value that need to convert.
	 * @param charset Encoding while get byte array of string. 
	 * @return A new offset while the string while write to target byte array.
	 */
	public static int putString(byte[] target, int offset, String input, Charset charset) {
		// No length prefix is written. The target must fit the encoded bytes, and their count can
		// exceed input.length() in multi-byte charsets. Null input throws.
		byte[] bb = input.getBytes(charset);
		int index = offset;
		for (int i = 0; i < bb.length; i++) {
			target[index++] = bb[i];
		}

		return bb.length + offset;
	}

	/**
	 * Gets the string value from specified byte array mapping from offset.
	 * 
	 * @param bytes The byte array that need to convert.
	 * @param offset The offset of byte array need to start with.
	 * @param length The length of byte array need to convert.
	 * @param charset Encoding while get byte array of string.
	 * @return The converted string value.
	 */
	public static String getString(byte[] bytes, int offset, int length, Charset charset) {
		// length counts bytes, not characters.
		return new String(bytes, offset, length, charset);
	}

	/**
	 * Conerts chars to byte array
	 * 
	 * @param input The array of char
	 * @return The converted byte array.
	 */
	public static byte[] charsToByte(char[] input) {
		byte[] bytes;
		if (input.length == 0) {
			bytes = new byte[0];
		} else {
			bytes = new byte[input.length];
			for (int i = 0; i < input.length; i++) {
				bytes[i] = (byte) input[i];
			}
		}
		return bytes;
	}

	/**
	 * Gets the array of char from specified byte array mapping from offset.
	 * 
	 * @param bytes The byte array from.
	 * @param offset The offset of start.
	 * @param length The length of need to convert.
	 * @return The converted array of char.
	 */
	public static char[] getChars(byte[] bytes, int offset, int length) {
		char[] arr = new char[length];
		if (length != 0) {
			for (int i = 0; i < length; i++) {
				arr[i] = (char) (bytes[offset + i] & FLAT);
			}
		}
		return arr;
	}

	/**
	 * Converts date to byte array. That is datetime is shortly(second).
	 * 
	 * @param input The date value.
	 * @return The byte array.
	 */
	public static byte[] date32ToByte(Date input) {
		byte[] bs;
		if (input == null) {
			// Null encodes as 0, which getDate32 decodes back to null.
			bs = intToByte(0);
		} else {
			// get the total seconds.
			int sec = (int) (input.getTime() / 1000);
			bs = intToByte(sec);
		}
		return bs;
	}
	
    /**
     * Gets the value of date value from specified byte array mapping from offset.
     * 
     * @param bytes The byte array from.
     * @param offset The offset of start.
     * @return The date value.
     */
    public static Date getDate32(byte[] bytes, int offset) {
    	int sec = getInt(bytes, offset);
		// Zero or negative gives null. The long cast before * 1000 prevents int overflow. For
		// example, 2,000,000,000 seconds becomes 2,000,000,000,000 ms.
		return sec <= 0 ? null : new Date((long) sec * 1000);
    }
	
    /**
     * Converts date to byte array. That is datetime is precisely(milliseconds).
     * 
     * @param input The date value.
     * @return The byte array.
     */
    public static byte[] dateToByte(Date input) {
    	// Null encodes as 0, which getDate decodes back to null.
    	return  longToByte(input == null ? 0 : input.getTime());
    }
    
    /**
     * Gets the value of date value from specified byte array mapping from offset.
     * 
     * @param bytes The byte array from.
     * @param offset The offset of start.
     * @return The date value.
     */
	public static Date getDate(byte[] bytes, int offset) {
    	long time = getLong(bytes, offset);
    	// The epoch itself and earlier instants decode to null, so they do not round-trip.
    	return time <= 0 ? null : new Date(time);
    }
    
    /**
     * Write(Copy) the bytes to target byte array.
     * 
     * @param target The destination of bytes. 
     * @param offset The offset of destination.
     * @param from The bytes need to write to.
     * @return The index of destination.
     */
    public static int putBytes(byte[] target, int offset, byte[] from) {
		// Does no checks of its own. A short target throws ArrayIndexOutOfBoundsException after a
		// partial copy.
		for (int i = 0; i < from.length; i++) {
			target[offset + i] = from[i];
		}
		return from.length + offset;
	}

	/**
	 * Gets the byte array from source byte array mapping from offset.
	 * 
	 * @param source The source byte array from.
	 * @param offset The offset of start.
	 * @param len The length of byte need to read.
	 * @return The new byte array.
	 */
	public static byte[] getBytes(byte[] source, int offset, int len) {
		byte[] arr = new byte[len];
		if (len != 0) {
			for (int i = 0; i < len; i++) {
				arr[i] = source[offset + i];
			}
		}
		return arr;
	}

	/**
	 * If either side is empty, the other array itself is returned, not a copy. Null arguments
	 * throw NullPointerException.
	 */
	public static byte[] mergeBytes(byte[] byte1, byte[] byte2) {
		if (byte2.length == 0) {
			return byte1;
		}
		
		if (byte1.length == 0) {
			return byte2;
		}
		
		byte[] bb = new byte[byte1.length + byte2.length];
		int i = 0;
		for (; i < byte1.length; i++) {
			bb[i] = byte1[i];
		}

		for (i = 0; i < byte2.length; i++) {
			bb[byte1.length + i] = byte2[i];
		}
		return bb;
	}
}
