/*
 * Builds a ProtocolRequest carrying one value of each protocol type and parses its packet bytes
 * back in the same order, checking the header fields the request fills in and every value.
 * Creating two requests in a row shows the sequence id rises by one per request.
 */
package com.evrovex.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evrovex.protocal.Packet;
import com.evrovex.protocal.ProtocalHeader;
import com.evrovex.protocal.type.Date64Type;
import com.evrovex.protocal.type.DateType;
import com.evrovex.protocal.type.IntType;
import com.evrovex.protocal.type.LongType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UcharType;
import com.evrovex.protocal.type.UintType;
import com.evrovex.protocal.type.UlongType;
import com.evrovex.protocal.utils.ByteUtils;

import org.junit.Test;

public class ProtocolRequestTest {

	@Test
	public void everyAttributeTypeParsesBackInOrderUnderTheHeader() {
		ProtocolRequest first = new ProtocolRequest(2, 9);
		ProtocolRequest request = new ProtocolRequest(1, 14);
		// Only the step of one between consecutive requests is checked, not the starting value.
		assertEquals(first.getSeqId() + 1, request.getSeqId());
		// Values test sign handling: -7 in a signed int, and 1 shifted left by 40 so each long
		// needs its upper four bytes.
		request.addRequestParams(IntType.valueOf(-7), UintType.valueOf(7), LongType.valueOf(-1L << 40),
				UlongType.valueOf(1L << 40), StringType.valueOf("匿名的秘密 ok"), DateType.valueOf(1400000000000L),
				Date64Type.valueOf(1400000000123L), UcharType.valueOf("AB".toCharArray()));

		Packet packet = new Packet(request.getPacket().getData());
		ProtocalHeader header = packet.getHeader();
		assertEquals(ProtocolConstant.HEADER_MAGIC, header.getMagicNumber());
		assertEquals(ProtocolConstant.PROJECT_ID, header.getProjectId());
		assertEquals(1, header.getSubsysId());
		assertEquals(14, header.getProtocalId());
		assertEquals(request.getSeqId(), header.getSequenceId());
		// The header's own encoding matches the packet's header bytes; the body offset 4 + 4 + 8 +
		// 8 = 24 skips the int, uint, long and ulong to reach the string's length prefix.
		assertArrayEquals(header.toBytes(), packet.getData(Packet.TYPE_HEADER));
		// the string's prefix counts its UTF-8 bytes: 5 Chinese characters of 3 bytes, a space and "ok"
		assertEquals(18, ByteUtils.getInt(packet.getData(Packet.TYPE_BODY), 4 + 4 + 8 + 8));

		IntType i = IntType.create();
		UintType u = UintType.create();
		LongType l = LongType.create();
		UlongType ul = UlongType.create();
		StringType s = StringType.create();
		DateType date = DateType.create();
		Date64Type date64 = Date64Type.create();
		UcharType chars = UcharType.create(2);
		// The uchar target is sized to the 2 chars written; parseAttributeTo returns length only
		// if all eight values consume the body exactly.
		assertEquals(packet.length(), packet.parseAttributeTo(i, u, l, ul, s, date, date64, chars));
		assertEquals(-7, (int) i.getValue());
		assertEquals(7, (int) u.getValue());
		assertEquals(-1L << 40, (long) l.getValue());
		assertEquals(1L << 40, (long) ul.getValue());
		assertEquals("匿名的秘密 ok", s.getValue());
		assertEquals(1400000000000L, date.getTime());
		assertEquals(1400000000123L, date64.getTime());
		assertArrayEquals("AB".toCharArray(), chars.getValue());
	}
}
