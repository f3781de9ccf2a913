package com.belradex.android.lhbabycare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belradex.android.lhbabycare.entity.RailEntity;
import com.belradex.android.lhbabycare.entity.TAlarmEntity;
import com.belradex.android.lhbabycare.utils.JSONHelper;
import com.belradex.android.lhbabycare.utils.WsHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/** WsHelper's caching fetchers. */
public class WsHelperTest extends WatchTestBase {

	@Before
	public void session() {
		signIn();
	}

	@Test
	public void sosNumbersFillSlotsInOrderAndExtraOnesLandInTheLast() {
		// Slots the reply does not fill keep these placeholder letters, which shows exactly which
		// entries a fetch writes.
		String[] set = { "a", "b", "c", "d", "e", "f" };
		MyApp.mSecurityDataSet = set.clone();
		assertNull(WsHelper.getSosNums());
		// the data holds two numbers and four empty ones: trailing empties are dropped
		assertArrayEquals(new String[] { "13900139001", "13900139002", "c", "d", "e", "f" },
				MyApp.mSecurityDataSet);

		// Seven numbers arrive for six slots: the first five fill slots 0 to 4 and the last, 7,
		// lands in slot 5, so 6 is dropped.
		answer("GetSosByTSN", "1,2,3,4,5,6,7");
		WsHelper.getSosNums();
		set = new String[] { "1", "2", "3", "4", "5", "7" };
		assertArrayEquals(set, MyApp.mSecurityDataSet);
		// The text "null" counts as success and leaves the slots as they were, as the last
		// assertion shows.
		answer("GetSosByTSN", "null");
		assertNull(WsHelper.getSosNums());
		answer("GetSosByTSN", "SocketTimeout");
		assertEquals("SocketTimeout", WsHelper.getSosNums());
		assertArrayEquals(set, MyApp.mSecurityDataSet);
	}

	@Test
	public void monitorNumberGoesToSlotThreeAndTheLastFetchWins() {
		// Starting from no array at all, the monitor fetch makes a six-slot array holding the text
		// "null" everywhere except slot 3.
		MyApp.mSecurityDataSet = null;
		assertNull(WsHelper.getMonitorNum());
		assertArrayEquals(new String[] { "null", "null", "null", "13800138001", "null", "null" },
				MyApp.mSecurityDataSet);

		// The SOS fetch puts "4" into slot 3, and the monitor fetch then overwrites it, so slot 3
		// holds whichever fetch ran last.
		WsHelper.saveSosNums("1", "2", "3", "4", "", "");
		WsHelper.getSosNums();
		assertEquals("4", MyApp.mSecurityDataSet[3]);
		WsHelper.getMonitorNum();
		assertEquals("13800138001", MyApp.mSecurityDataSet[3]);

		answer("GetMonitorPhoneByTSN", "null");
		assertNull(WsHelper.getMonitorNum());
		answer("GetMonitorPhoneByTSN", "ConnectTimeout");
		assertEquals("ConnectTimeout", WsHelper.getMonitorNum());
		assertEquals("13800138001", MyApp.mSecurityDataSet[3]);
	}

	@Test
	public void modesTakeThreeFieldsAndStopAtABadOne() {
		WsHelper.setPushMsgMode("1", "");
		WsHelper.setWorkMode("2", "");
		WsHelper.setTalkMode("1", "");
		assertNull(WsHelper.getModes());
		assertArrayEquals(new int[] { 1, 2, 1 }, MyApp.mModeDataSet);

		// A reply with only two fields is ignored entirely. With "5,x,6", the first field is taken
		// and parsing stops at x, so 2 and 1 stay.
		answer("GettTerminalDetailState", "3,4");
		WsHelper.getModes();
		assertArrayEquals(new int[] { 1, 2, 1 }, MyApp.mModeDataSet);
		answer("GettTerminalDetailState", "5,x,6");
		WsHelper.getModes();
		assertArrayEquals(new int[] { 5, 2, 1 }, MyApp.mModeDataSet);
		answer("GettTerminalDetailState", "SocketTimeout");
		assertEquals("SocketTimeout", WsHelper.getModes());
		assertArrayEquals(new int[] { 5, 2, 1 }, MyApp.mModeDataSet);
	}

	@Test
	public void terminalDetailReadsTheOneDigitAfterIsOnline() {
		// IsOnline is read as one digit after the key. 0 gives 0, 10 gives 1 from its first digit,
		// and true still shows 1. A timeout marker comes back as the result.
		MyApp.mDeviceLocation = null;
		assertNull(WsHelper.getTerminalDetail());
		assertEquals(1, MyApp.mDeviceLocation.getIsOnline());

		answer("GetTerminalDetail", "{\"Tsn\":\"8800001\",\"IsOnline\":0}");
		WsHelper.getTerminalDetail();
		assertEquals(0, MyApp.mDeviceLocation.getIsOnline());
		answer("GetTerminalDetail", "{\"Tsn\":\"8800001\",\"IsOnline\":10}");
		WsHelper.getTerminalDetail();
		assertEquals(1, MyApp.mDeviceLocation.getIsOnline());
		answer("GetTerminalDetail", "{\"Tsn\":\"8800001\",\"IsOnline\":true}");
		WsHelper.getTerminalDetail();
		assertEquals(1, MyApp.mDeviceLocation.getIsOnline());
		answer("GetTerminalDetail", "ConnectTimeout");
		assertEquals("ConnectTimeout", WsHelper.getTerminalDetail());
	}

	@Test
	public void jsonHelperGivesNullForTextThatIsNotJson() {
		// Covers the timeout markers and the literal text "null" as well as a real null.
		for (String text : new String[] { "ConnectTimeout", "SocketTimeout", null, "null" }) {
			assertNull(text, JSONHelper.parseObject(text, RailEntity.class));
			assertNull(text, JSONHelper.parseCollection(text, ArrayList.class, TAlarmEntity.class));
		}
	}
}
