/*
 * Stand-in for the native engine library rms-cal-android, the maker's search engine, which cannot be
 * had here: the timestamps behind SearchTimestampImpl, as a Robolectric shadow.
 */
package jp.lorletra.rms.android.client.shadows;

import java.time.Instant;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.lorletra.rms.android.client.SearchTimestamp;
import jp.lorletra.rms.android.client.impl.SearchTimestampImpl;

/**
 * Keeps relative and absolute milliseconds for SearchTimestampImpl handles in a static map, under
 * handles from a shared counter that starts at 1. A handle that is unknown or disposed, 0
 * included, reads as NONE, which has neither time. getDifference subtracts the absolute times when
 * both have one; otherwise it subtracts the relative times, with an absent one counting as 0.
 */
@Implements(SearchTimestampImpl.class)
public class ShadowSearchTimestampImpl {

	/** What a handle stands for: a relative (monotonic) and an absolute (wall clock) time in ms, null where absent. */
	private static final class Time {
		final Long relative;
		final Long absolute;

		Time(Long relative, Long absolute) {
			this.relative = relative;
			this.absolute = absolute;
		}
	}

	private static final Time NONE = new Time(null, null);
	private static final Map<Long, Time> times = new ConcurrentHashMap<>();
	private static final AtomicLong lastHandle = new AtomicLong();

	private static long register(Time time) {
		long handle = lastHandle.incrementAndGet();
		times.put(handle, time);
		return handle;
	}

	/** A timestamp holding the given times. */
	static SearchTimestamp create(Long relative, Long absolute) {
		return new SearchTimestampImpl(register(new Time(relative, absolute)));
	}

	/** The time behind a handle; handle 0 (a null timestamp) holds none. */
	private static Time time(long instance) {
		return times.getOrDefault(instance, NONE);
	}

	private static long orZero(Long value) {
		return value == null ? 0 : value;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected long init() {
		return register(NONE);
	}

	@Implementation
	protected void dispose(long instance) {
		times.remove(instance);
	}

	@Implementation
	protected boolean isRelative(long instance) {
		return time(instance).relative != null;
	}

	@Implementation
	protected boolean isAbsolute(long instance) {
		return time(instance).absolute != null;
	}

	@Implementation
	protected Calendar getAbsoluteTimestamp(long instance) {
		Long absolute = time(instance).absolute;
		if (absolute == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(absolute);
		return calendar;
	}

	@Implementation
	protected long getRelativeTimestamp(long instance) {
		return orZero(time(instance).relative);
	}

	@Implementation
	protected long getDifference(long this_instance, long that_instance) {
		Time a = time(this_instance);
		Time b = time(that_instance);
		if (a.absolute != null && b.absolute != null) {
			return a.absolute - b.absolute;
		}
		return orZero(a.relative) - orZero(b.relative);
	}

	@Implementation
	protected String toString(long instance) {
		Time time = time(instance);
		StringBuilder text = new StringBuilder();
		if (time.relative != null) {
			text.append("relative ").append(time.relative).append(" ms");
		}
		if (time.absolute != null) {
			text.append(text.length() > 0 ? ", " : "").append("absolute ").append(Instant.ofEpochMilli(time.absolute));
		}
		return text.length() > 0 ? text.toString() : "no time";
	}

	@Implementation
	protected static SearchTimestamp staticNow() {
		return create(System.nanoTime() / 1000000, System.currentTimeMillis());
	}
}
