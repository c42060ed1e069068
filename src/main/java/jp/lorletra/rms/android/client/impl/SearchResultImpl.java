package jp.lorletra.rms.android.client.impl;

import jp.lorletra.rms.android.client.SearchResult;
import jp.lorletra.rms.android.client.SearchTimestamp;

/**
 * @brief Java on Android interface implementation for search result.
 * 
 *        This class is an adaptor implementation of Java (on Android OS) to
 *        native implementation of the search result.
 * 
 */
public class SearchResultImpl implements SearchResult {
	/**
	 * This is the native handle owned by this object, and finalize() disposes it.
	 */
	private long instance = 0;

	/**
	 * Constructor, shall not be called explicitly.
	 */
	@SuppressWarnings("unused")
	private SearchResultImpl() {
		// No Java code calls this constructor. Unlike the timestamp class, it creates a fresh
		// native result through init().
		instance = init();
	}

	/**
	 * Constructor.
	 * 
	 * @param _instance
	 *            [in] Search result object handle of the C++ engine.
	 */
	public SearchResultImpl(long _instance) {
		// This takes ownership of the handle, because finalize() disposes it. Wrapping one handle
		// in two objects disposes it twice.
		instance = _instance;
	}

	@Override
	protected void finalize() {
		dispose(instance);
	}

	@Override
	public String getChannelName() {
		// Each getter reads from the native result on every call, with no caching on the Java
		// side.
		return getChannelName(instance);
	}

	@Override
	public SearchTimestamp getQueryTimestamp() {
		return getQueryTimestamp(instance);
	}

	@Override
	public SearchTimestamp getChannelTimestamp() {
		return getChannelTimestamp(instance);
	}

	@Override
	public long getLength() {
		return getLength(instance);
	}

	@Override
	public String getMetadataField(String field) {
		return getMetadataField(instance, field);
	}

	@Override
	public double getScore() {
		return getScore(instance);
	}

	@Override
	public String getTag() {
		return getTag(instance);
	}

	private native long init();

	private native void dispose(long instance);

	private native String getChannelName(long instance);

	private native SearchTimestamp getQueryTimestamp(long instance);

	private native SearchTimestamp getChannelTimestamp(long instance);

	private native long getLength(long instance);

	private native java.lang.String getMetadataField(long instance,
			java.lang.String field);

	private native double getScore(long instance);

	private native java.lang.String getTag(long instance);

	static {
		System.loadLibrary("rms-cal-android");
	}
}
