/*
 * Checks SearchTimestamp.now() against the wall clock read just before and after it. Each stamp is
 * expected to carry both a relative and an absolute time. Two stamps taken 50 ms apart should
 * differ by at least 50 ms and by no more than the time measured around them. The absolute
 * Calendar should fall inside that window.
 */
package jp.lorletra.rms.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTimestampTest {

	@Test
	public void nowHoldsBothTimesAndDiffersByTheTimePassed() throws Exception {
		long before = System.currentTimeMillis();
		SearchTimestamp first = SearchTimestamp.now();
		Thread.sleep(50);
		SearchTimestamp second = SearchTimestamp.now();
		long after = System.currentTimeMillis();

		assertTrue(first.isRelative() && first.isAbsolute());
		long difference = second.getDifference(first);
		assertTrue(String.valueOf(difference), difference >= 50 && difference <= after - before);
		assertEquals(first.getRelativeTimestamp(), first.getDifference(null));
		Calendar calendar = first.getAbsoluteTimestamp();
		assertTrue(before <= calendar.getTimeInMillis() && calendar.getTimeInMillis() <= after);
		assertTrue(first.toString(), first.toString().matches("relative \\d+ ms, absolute .*Z"));
	}
}
