/*
 * Checks that ProtocolRequestBuilder starts each request body with the user id and session key
 * saved in SharedPreferencesUtil, followed by the call's own fields. storeSession saves id 31 and
 * key k31 before every test, and userId and key are reused as the first two parse targets.
 */
package com.evrovex.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovex.protocal.Packet;
import com.evrovex.protocal.type.DateType;
import com.evrovex.protocal.type.LongType;
import com.evrovex.protocal.type.StringType;
import com.evrovex.protocal.type.UintType;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRequestBuilderTest {
	private final LongType userId = LongType.create();
	private final StringType key = StringType.create();

	@Before
	public void storeSession() {
		SharedPreferencesUtil.saveLongVal("user_id", 31);
		SharedPreferencesUtil.saveStringVal("session_key", "k31");
	}

	@Test
	public void reportRequestCarriesTheStoredSessionAndTheReason() {
		Packet packet = ProtocolRequestBuilder.getReportRequest(42, 3, "内容不实").getPacket();
		// The report request goes to the user subsystem under USER_REPORT_ID and carries the feed
		// id, reason number and remark after the session.
		assertEquals(ProtocolConstant.Modle_ID_USER, packet.getHeader().getSubsysId());
		assertEquals(ProtocolConstant.USER_REPORT_ID, packet.getHeader().getProtocalId());
		LongType feed = LongType.create();
		UintType reason = UintType.create();
		StringType remark = StringType.create();
		assertEquals(packet.length(), packet.parseAttributeTo(userId, key, feed, reason, remark));
		assertEquals(31L, (long) userId.getValue());
		assertEquals("k31", key.getValue());
		assertEquals(42L, (long) feed.getValue());
		assertEquals(3, (int) reason.getValue());
		assertEquals("内容不实", remark.getValue());
	}

	@Test
	public void guideRequestAsksFromTwoDaysAgoUntilAStartIdIsSaved() {
		DateType from = DateType.create();
		LongType startId = LongType.create();
		UintType limit = UintType.create();
		ProtocolRequestBuilder.getGuideProblemRequest().getPacket().parseAttributeTo(userId, key, from, startId, limit);
		// 172800000 ms is two days; the 5000 ms tolerance absorbs the time between building the
		// request and reading the clock here.
		long twoDaysAgo = System.currentTimeMillis() - 172800000L;
		assertTrue(from.getValue() + " is not two days ago", Math.abs(from.getTime() - twoDaysAgo) < 5000);
		assertEquals(0L, (long) startId.getValue());
		assertEquals(5, (int) limit.getValue());

		// Once problem_start_id is saved, the request sends it instead and the from date reads
		// back as null.
		SharedPreferencesUtil.saveLongVal("problem_start_id", 77);
		ProtocolRequestBuilder.getGuideProblemRequest().getPacket().parseAttributeTo(userId, key, from, startId, limit);
		assertNull(from.getValue());
		assertEquals(77L, (long) startId.getValue());
	}
}
