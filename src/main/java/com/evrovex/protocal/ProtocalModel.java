/*
 * Contract for an object that lists its wire types in order and parses itself from a byte array at
 * a given offset.
 */
package com.evrovex.protocal;

import com.evrovex.protocal.type.BaseType;

public interface ProtocalModel {

	BaseType<?>[] getProtocalTypes();

	int parse(byte[] data, int offset);

}
