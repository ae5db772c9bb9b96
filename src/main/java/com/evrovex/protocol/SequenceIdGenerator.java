/*
 * Hands out request sequence ids counting up from 1314; after returning Integer.MAX_VALUE, the
 * next id is 1314 again.
 */
package com.evrovex.protocol;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 协议序列号
 */
public class SequenceIdGenerator {

	private static AtomicInteger sequenceNumber = new AtomicInteger(1314);

	public static int getNextSequenceId() {
		if (sequenceNumber.get() == Integer.MAX_VALUE) {
			return sequenceNumber.getAndSet(1314);
		} else {
			return sequenceNumber.getAndIncrement();
		}
	}
}
