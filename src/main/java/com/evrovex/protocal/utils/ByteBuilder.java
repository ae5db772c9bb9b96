package com.evrovex.protocal.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the byte array builder. Creates a builder object and then pass to
 * a specified method that need to write to a new byte array
 */
public class ByteBuilder implements Serializable {

	private static final long serialVersionUID = 7961117464254661299L;

	private List<byte[]> list;

	private int length = 0;

	/**
	 * Gets the length of builder.
	 * 
	 * @return The total number of appended bytes.
	 */
	public int length() {
		return length;
	}

	/**
	 * Creates the new instance of {@link ByteBuilder} with default capacity
	 * 10.
	 */
	public ByteBuilder() {
		this(10);
	}

	/**
	 * Creates the new instance of {@link ByteBuilder} with specified capacity
	 * 
	 * @param capacity The initial capacity of list.
	 */
	public ByteBuilder(int capacity) {
		list = new ArrayList<byte[]>(capacity);
	}

	/**
	 * Appends a new byte array.
	 * 
	 * @param bb The byte array need to append.
	 */
	public void append(byte[] bb) {
		// Empty arrays are dropped, so the list holds only non-empty chunks. A null argument
		// throws NullPointerException here.
		if (bb.length == 0)
			return;

		// The chunk is kept by reference and copied only in toArray. Changes the caller makes
		// before then show up in the output.
		list.add(bb);
		length += bb.length;
	}

	/**
	 * Removes all byte array.
	 */
	public void clear() {
		list.clear();
		length = 0;
	}

	/**
	 * Gets the byte array that builded.
	 * 
	 * @return The byte array that builded.
	 */
	public byte[] toArray() {
		byte[] target = new byte[length];

		// The target is sized exactly to the appended total, so it fills with no spare bytes.
		return toArray(target, 0);
	}

	/**
	 * Gets the byte array that builded.
	 * 
	 * @param target Send the target byte array to while need to write to
	 * @param offset The offset while attached to target byte array
	 * @return The byte array that builded.
	 */
	public byte[] toArray(byte[] target, int offset) {
		// With nothing appended, the target is returned untouched.
		if (length == 0)
			return target;

		int index = offset;

		// The target must hold offset + length bytes. Otherwise ArrayIndexOutOfBoundsException is
		// thrown after some bytes have been written.
		for (byte[] bb : list) {
			for (int i = 0; i < bb.length; i++) {
				target[index++] = bb[i];
			}
		}

		return target;
	}
}
