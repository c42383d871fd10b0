/*
 * Tests the local layers underneath the screens: DBEngine's trip, bill and failed-order tables,
 * the user cache's save-read-clear cycle, and StringUtils' input checks. They run against the real
 * SQLite store through the singletons AppTestBase resets. No server call is involved, apart from
 * the base class's setup.
 */
package com.torsarel.android.ecar;

import static org.junit.Assert.*;

import com.torsarel.android.ecar.bean.User;
import com.torsarel.android.ecar.cache.UserCache;
import com.torsarel.android.ecar.db.DBEngine;
import com.torsarel.android.ecar.db.TestDB;
import com.torsarel.android.ecar.db.po.Consume;
import com.torsarel.android.ecar.db.po.OrderState;
import com.torsarel.android.ecar.db.po.Trip;
import com.torsarel.android.ecar.util.StringUtils;
import java.util.Arrays;
import java.util.List;
import junit.framework.TestSuite;
import org.junit.Test;

/** The local rules the jobs rest on: the SQLite DAOs, the encrypted user cache, the input checks. */
public class CoreRulesTest extends AppTestBase {

	/**
	 * One trip and one bill are saved for member 3. Reading member 4 gives nothing back, which
	 * shows the reads filter by member id.
	 */
	@Test
	public void daosStoreTripsBillsAndFailedPayOrders() {
		Trip trip = new Trip();
		trip.setTripId(7);
		trip.setMemberId(3);
		trip.setMoney(4.5f);
		trip.setOutSiteName("西湖站");
		trip.setCreateTime(1000);
		trip.setOutTime(1000);
		trip.setCarInElecpile("1");
		trip.setCarNumber("浙AE1001");
		trip.setOutSiteNumber("1");
		trip.setOutElecpileNumber("HZ001-01");
		assertTrue(DBEngine.getInstance().saveTrips(Arrays.asList(trip)));
		List<Trip> trips = DBEngine.getInstance().getTrips(3);
		assertEquals(1, trips.size());
		assertEquals("西湖站", trips.get(0).getOutSiteName());
		assertEquals(0, DBEngine.getInstance().getTrips(4).size());

		Consume bill = new Consume();
		bill.setConsumeId("c1");
		bill.setMemberId(3);
		bill.setMoney(20f);
		bill.setTransCode(1);
		bill.setBusinessEventCode("RECHARGE");
		bill.setCreateTime(2000);
		assertTrue(DBEngine.getInstance().addConsumes(Arrays.asList(bill)));
		assertEquals(20f, DBEngine.getInstance().getConsumes(3).get(0).getMoney(), 0.001);

		// Both orders come back from getFailedOrders, whatever the second argument.
		// updateOrder(41) then drops 41, leaving only 42.
		DBEngine.getInstance().addOrder(41, 1);
		DBEngine.getInstance().addOrder(42, 0);
		List<OrderState> failed = DBEngine.getInstance().getFailedOrders();
		assertEquals(2, failed.size());
		DBEngine.getInstance().updateOrder(41);
		failed = DBEngine.getInstance().getFailedOrders();
		assertEquals(1, failed.size());
		assertEquals(42, failed.get(0).getRecordId());
	}

	@Test
	public void testDbCasesAreFoundByJUnit3() {
		// running them needs a device's AndroidTestCase (a stub here); the JUnit 3 runner must still find them
		assertEquals(6, new TestSuite(TestDB.class).countTestCases()); // its five and AndroidTestCase's own check
	}

	@Test
	public void userCacheRoundTripsThroughDes() {
		User user = new User();
		user.setId(12);
		user.setToken("tk-1");
		user.setRealName("张三");
		UserCache.saveUser(user);
		User back = UserCache.getUser();
		assertEquals(12, back.getId());
		assertEquals("张三", back.getRealName());
		UserCache.clear();
		assertNull(UserCache.getUser());
	}

	@Test
	public void inputChecks() {
		assertTrue(StringUtils.isNullOrEmpty(null));
		assertTrue(StringUtils.isNullOrEmpty(""));
		// A single space counts as non-empty, so the check does not trim.
		assertFalse(StringUtils.isNullOrEmpty(" "));
		assertTrue(StringUtils.isElevenNumber("13800138000"));
		assertFalse(StringUtils.isElevenNumber("1380013800"));
		// An eleven-digit number starting with 12 passes the length check above but fails
		// isPhoneNumber.
		assertTrue(StringUtils.isPhoneNumber("13800138000"));
		assertFalse(StringUtils.isPhoneNumber("12800138000"));
		// The two 18-character inputs differ only in the last character, so that character decides
		// validity; 16 characters fail outright.
		assertTrue(StringUtils.isCardId("11010519491231002X"));
		assertFalse(StringUtils.isCardId("110105194912310021"));
		assertFalse(StringUtils.isCardId("1101051949123100"));
	}
}
