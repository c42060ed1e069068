package jp.lorletra.rms.android.client.impl;

import java.util.Calendar;

import jp.lorletra.rms.android.client.SearchTimestamp;

/**
 * @brief Java on Android interface implementation for timestamp.
 * 
 *        This class is an adaptor implementation of Java (on Android OS) to
 *        native implementation of the timestamp.
 * 
 */
public class SearchTimestampImpl extends SearchTimestamp {
	/**
	 * The private constructor leaves this at 0, unlike SearchResultImpl, which calls init().
	 * finalize() then passes 0 to dispose.
	 */
	private long instance = 0;

	/**
	 * Constructor, shall not be called explicitly.
	 */
	@SuppressWarnings("unused")
	private SearchTimestampImpl() {
	}

	/**
	 * Constructor.
	 * 
	 * @param _instance
	 *            [in] Timestamp object handle of the C++ engine.
	 */
	public SearchTimestampImpl(long _instance) {
		// This takes ownership of the handle, because finalize() disposes it. One handle must not
		// be wrapped by two objects.
		instance = _instance;
	}

	@Override
	protected void finalize() {
		dispose(instance);
	}

	@Override
	public boolean isRelative() {
		return isRelative(instance);
	}

	@Override
	public boolean isAbsolute() {
		return isAbsolute(instance);
	}

	@Override
	public Calendar getAbsoluteTimestamp() {
		return getAbsoluteTimestamp(instance);
	}

	@Override
	public long getRelativeTimestamp() {
		return getRelativeTimestamp(instance);
	}

	@Override
	public long getDifference(SearchTimestamp timestamp) {
		// A null argument is passed to the native side as handle 0, instead of throwing.
		if (timestamp == null)
			return getDifference(instance, 0L);

		// Any SearchTimestamp that is not a SearchTimestampImpl throws ClassCastException here.
		return getDifference(instance, ((SearchTimestampImpl) timestamp).instance);
	}

	@Override
	public String toString() {
		return toString(instance);
	}

	public static SearchTimestamp now() {
		// The native side builds the returned timestamp.
		return staticNow();
	}

	private native long init();

	private native void dispose(long instance);

	private native boolean isRelative(long instance);

	private native boolean isAbsolute(long instance);

	private native Calendar getAbsoluteTimestamp(long instance);

	private native long getRelativeTimestamp(long instance);

	private native long getDifference(long this_instance, long that_instance);

	private native java.lang.String toString(long instance);

	private native static SearchTimestamp staticNow();

	static {
		System.loadLibrary("rms-cal-android");
	}
}
