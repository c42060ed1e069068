package jp.lorletra.rms.android.client;

import java.util.Calendar;

import jp.lorletra.rms.android.client.impl.SearchTimestampImpl;

/**
 * @brief Timestamp for <em>search</em>.
 * 
 * <p>
 * The reason of containing two different timestamps as relative and absolute is
 * to avoid possibly inconsistent behavior caused by system clock tunings, such
 * as coming NTP adjustment.
 * </p>
 * 
 * <p>
 * Converting timestamp in absolute to localtime should be done as following:
 * <p>
 * 
 * <pre>
 * <code>
 * java.util.Calendar cal = timestamp.getAbsoluteTimestamp();
 * int day = cal.get(GregorianCalendar.DAY_OF_WEEK); // 1=Sun, ..., 7=Sat
 * int year = cal.get(GregorianCalendar.YEAR);
 * int month = cal.get(GregorianCalendar.MONTH) + 1;
 * int date = cal.get(GregorianCalendar.DATE);
 * int hourOfDay = cal.get(GregorianCalendar.HOUR_OF_DAY); // 0-23
 * int minute = cal.get(GregorianCalendar.MINUTE);
 * int second = cal.get(GregorianCalendar.SECOND);
 * int millisecond = cal.get(GregorianCalendar.MILLISECOND);
 * int timeZoneOffset = (cal.get(GregorianCalendar.ZONE_OFFSET)
 *               + cal.get(GregorianCalendar.DST_OFFSET)) / (60 * 1000); // by minutes
 * int timeZoneOffsetHour = timeZoneOffset / 60;
 * int timeZoneOffsetMin = Math.abs(timeZoneOffset) % 60;
 * </code>
 * </pre>
 * 
 * </p>
 */
public abstract class SearchTimestamp {
	/**
	 * @brief Get a timestamp that represents current time.
	 * 
	 * @return A timestamp that represents current time.
	 */
	public static SearchTimestamp now() {
		// This is the only factory shown. The first call initializes SearchTimestampImpl, which
		// loads the "rms-cal-android" native library, so a missing library fails here.
		// SearchTimestampImpl.getDifference casts its argument to SearchTimestampImpl. A subclass
		// of its own therefore cannot be compared with timestamps from the engine.
		return SearchTimestampImpl.now();
	}

	/**
	 * @brief Get whether this timestamp contains relative time or not.
	 * 
	 * @return {@code true} if this timestamp contains relative time,
	 *         {@code false} if this timestamp doesn't contain relative time.
	 */
	public abstract boolean isRelative();

	/**
	 * @brief Get whether this timestamp contains absolute time or not.
	 * 
	 * @return {@code true} if this timestamp contains absolute time,
	 *         {@code false} if this timestamp doesn't contain absolute time.
	 */
	public abstract boolean isAbsolute();

	/**
	 * @brief Get absolute time recorded at this timestamp.
	 * 
	 * @return Absolute time recorded at this timestamp.
	 */
	public abstract Calendar getAbsoluteTimestamp();

	/**
	 * @brief Get relative time recorded at this timestamp.
	 * 
	 * @return Relative time recorded at this timestamp.
	 */
	public abstract long getRelativeTimestamp();

	/**
	 * @brief Get difference of time between this and another timestamps in
	 *        millisecond.
	 * 
	 * @param timestamp
	 *            Another timestamp to get the difference from.
	 * @return Difference of time between this and another timestamps in
	 *         millisecond.
	 */
	public abstract long getDifference(SearchTimestamp timestamp);

	/**
	 * @brief Get the string representation of the timestamp.
	 * 
	 * @return The string representation of the timestamp.
	 */
	@Override
	public abstract String toString();
}
