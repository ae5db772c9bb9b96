/*
 * Exercises Packet's writing and parsing of typed protocol values under a ProtocalHeader: arrays
 * of rows, field models, truncated bodies and zero dates. Packet.write joins a header and values
 * into bytes; new Packet wraps bytes, and parseAttributeTo fills the given values in order and
 * returns the offset reached, which equals length once the whole body is consumed. The packet
 * helper joins a header with raw body bytes to feed malformed input.
 */
package com.evrovex.protocal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.evrovex.protocal.type.ArrayType;
import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.type.Date64Type;
import com.evrovex.protocal.type.DateType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.LongType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UcharType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocal.utils.ByteUtils;

import org.junit.Test;

import java.util.ArrayList;

public class PacketTest {
	private static final ProtocalHeader HEADER = new ProtocalHeader(1, 2, 3, 4, 5);

	/**
	 * Its public fields are written and read in declaration order; text is null when written yet
	 * reads back as an empty string, and parsing creates text and at in a fresh instance.
	 */
	public static class Secret extends ProtocalFieldModel {
		public LongType id = LongType.create();
		public StringType text;
		public UcharType flag = UcharType.create(1);
		public ArrayType<BaseType<?>> tags = ArrayType.valueOf(StringType.create());
		public DateType at;
	}

	@Test
	public void arrayGrowsFromItsSeedToTheRowCountReadAndAnEmptyOneReadsAsSizeZero() {
		// Built from a two-cell row template for 3 rows; getCell addresses row, column and the
		// expected cell type.
		ArrayType<BaseType<?>> rows = ArrayType.valueOf(new BaseType<?>[] {UlongType.create(), StringType.create()}, 3);
		for (int i = 0; i < 3; i++) {
			rows.getCell(i, 0, UlongType.class).setValue(100L + i);
			rows.getCell(i, 1, StringType.class).setValue("第" + i);
		}
		rows.setSize(3);
		assertEquals(3, rows.size());
		// The trailing int shows the array consumes exactly its own bytes, leaving the next value
		// aligned.
		Packet packet = new Packet(Packet.write(HEADER, rows, IntType.valueOf(8)));
		// The read target starts from a single seed row and grows to the row count found in the
		// body.
		ArrayType<BaseType<?>> read = ArrayType.valueOf(UlongType.create(), StringType.create());
		IntType after = IntType.create();
		assertEquals(packet.length(), packet.parseAttributeTo(read, after));
		assertEquals(3, read.size());
		// getLength covers the whole array encoding: every body byte except the 4 of the trailing
		// int.
		assertEquals(packet.length() - ProtocalHeader.LENGTH - 4, read.getLength());
		for (int i = 0; i < 3; i++) {
			assertEquals(100L + i, (long) read.getCell(i, 0, UlongType.class).getValue());
			assertEquals("第" + i, read.getCell(i, 1, StringType.class).getValue());
		}
		assertEquals(8, (int) after.getValue());
		// clone copies the cells deeply, so changing the copy leaves read unchanged.
		ArrayType<BaseType<?>> copy = read.clone();
		copy.getCell(0, 1, StringType.class).setValue("改");
		assertEquals("第0", read.getCell(0, 1, StringType.class).getValue());
		// an array that already holds the three rows reads them again
		assertEquals(packet.length(), packet.parseAttributeTo(read, after));
		assertEquals(3, read.size());
		assertEquals(8, (int) after.getValue());

		// Reading an empty array into the three-row array shrinks it to size 0 with a length of 4
		// bytes.
		packet = new Packet(Packet.write(HEADER, ArrayType.createEmpty(), IntType.valueOf(9)));
		assertEquals(packet.length(), packet.parseAttributeTo(read, after));
		assertEquals(0, read.size());
		assertEquals(4, read.getLength());
		assertEquals(9, (int) after.getValue());
	}

	@Test
	public void fieldModelWritesAndReadsItsPublicFields() {
		Secret out = new Secret();
		out.id.setValue(9L);
		out.flag.setValue(new char[] {'Y'});
		out.tags.setSize(2);
		out.tags.getCell(0, 0, StringType.class).setValue("甲");
		out.tags.getCell(1, 0, StringType.class).setValue("乙乙");
		out.at = DateType.valueOf(1400000000000L);
		Packet packet = new Packet(Packet.write(HEADER, out));
		assertEquals(HEADER, packet.getHeader());

		Secret in = new Secret();
		assertEquals(packet.length(), packet.parseAttributeTo(in));
		assertEquals(9L, (long) in.id.getValue());
		assertEquals("", in.text.getValue());
		assertArrayEquals(new char[] {'Y'}, in.flag.getValue());
		assertEquals(2, in.tags.size());
		assertEquals("乙乙", in.tags.getCell(1, 0, StringType.class).getValue());
		assertEquals(1400000000000L, in.at.getTime());
	}

	@Test
	public void shortInputRaisesProtocalException() {
		// A 19-byte input is shorter than a header, and each later body stops short of its value:
		// 2 bytes for a 4-byte int, 4 for an 8-byte long or 64-bit date, a string prefix of 10
		// with 2 bytes after it, a prefix that is negative as a signed int, and 2 bytes for 3
		// chars.
		assertThrows(ProtocalException.class, () -> new Packet(new byte[19]).getHeader());
		assertThrows(ProtocalException.class, () -> packet(0, 0).parseAttributeTo(IntType.create()));
		assertThrows(ProtocalException.class, () -> packet(0, 0, 0, 0).parseAttributeTo(LongType.create()));
		assertThrows(ProtocalException.class, () -> packet(0, 0, 0, 0).parseAttributeTo(Date64Type.create()));
		assertThrows(ProtocalException.class, () -> packet(0, 0, 0, 10, 'a', 'b').parseAttributeTo(StringType.create()));
		assertThrows(ProtocalException.class, () -> packet(0xFF, 0xFF, 0xFF, 0xFE, 'a', 'b').parseAttributeTo(StringType.create()));
		assertThrows(ProtocalException.class, () -> packet('a', 'b').parseAttributeTo(UcharType.create(3)));
	}

	@Test
	public void emptyPacketsAndWritesAreRefusedAndDatesAtZeroReadAsNull() {
		// A null or empty byte array, and a write with no values, whether none are passed or an
		// empty list is, raise IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new Packet(null));
		assertThrows(IllegalArgumentException.class, () -> new Packet(new byte[0]));
		assertThrows(IllegalArgumentException.class, () -> Packet.write(HEADER));
		assertThrows(IllegalArgumentException.class, () -> Packet.write(HEADER, new ArrayList<BaseType<?>>()));

		// Two 4-byte dates and one 8-byte date: both a created date and a date of 0 write as zero
		// bytes, 16 in all.
		Packet packet = new Packet(Packet.write(HEADER, DateType.create(), Date64Type.create(), DateType.valueOf(0)));
		assertArrayEquals(new byte[16], packet.getData(Packet.TYPE_BODY));
		DateType date = DateType.valueOf(5000);
		Date64Type date64 = Date64Type.valueOf(5000);
		DateType epoch = DateType.valueOf(5000);
		// Each target starts at 5000, so the null results prove parsing overwrites it and a zero
		// on the wire reads as null.
		packet.parseAttributeTo(date, date64, epoch);
		assertNull(date.getValue());
		assertNull(date64.getValue());
		assertNull(epoch.getValue());
	}

	/**
	 * Casts each int to a byte, so 0xFF becomes -1, and appends them to the header bytes whatever
	 * their length.
	 */
	private static Packet packet(int... body) {
		byte[] b = new byte[body.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) body[i];
		}
		return new Packet(ByteUtils.mergeBytes(HEADER.toBytes(), b));
	}
}
