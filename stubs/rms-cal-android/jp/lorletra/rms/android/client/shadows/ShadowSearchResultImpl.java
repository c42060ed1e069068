/*
 * Stand-in for the native engine library rms-cal-android, the maker's search engine, which cannot be
 * had here: the search results behind SearchResultImpl, as a Robolectric shadow.
 */
package jp.lorletra.rms.android.client.shadows;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.lorletra.rms.android.client.SearchResult;
import jp.lorletra.rms.android.client.SearchTimestamp;
import jp.lorletra.rms.android.client.impl.SearchResultImpl;

/**
 * Keeps the data of SearchResultImpl objects as Result records in a static map, under handles from
 * a shared counter: init registers an empty record and create a filled one. The getters look their
 * handle up there, so after dispose they throw a NullPointerException; getMetadataField reads the
 * configuration key made of channel name, a dot and the field.
 */
@Implements(SearchResultImpl.class)
public class ShadowSearchResultImpl {

	/** What a handle stands for; timestamps and length in ms. */
	private static final class Result {
		final String channelName;
		final long queryTimestamp;
		final long channelTimestamp;
		final long length;
		final Properties configuration;
		final double score;
		final String tag;

		Result(String channelName, long queryTimestamp, long channelTimestamp, long length,
				Properties configuration, double score, String tag) {
			this.channelName = channelName;
			this.queryTimestamp = queryTimestamp;
			this.channelTimestamp = channelTimestamp;
			this.length = length;
			this.configuration = configuration;
			this.score = score;
			this.tag = tag;
		}
	}

	private static final Map<Long, Result> results = new ConcurrentHashMap<>();
	private static final AtomicLong lastHandle = new AtomicLong();

	private static long register(Result result) {
		long handle = lastHandle.incrementAndGet();
		results.put(handle, result);
		return handle;
	}

	/** A result; its metadata are the configuration's {@code <channel name>.<field>} values. */
	static SearchResult create(String channelName, long queryTimestamp, long channelTimestamp, long length,
			Properties configuration, double score, String tag) {
		return new SearchResultImpl(register(new Result(channelName, queryTimestamp, channelTimestamp, length,
				configuration, score, tag)));
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected long init() {
		return register(new Result(null, 0, 0, 0, new Properties(), 0, null));
	}

	@Implementation
	protected void dispose(long instance) {
		results.remove(instance);
	}

	@Implementation
	protected String getChannelName(long instance) {
		return results.get(instance).channelName;
	}

	@Implementation
	protected SearchTimestamp getQueryTimestamp(long instance) {
		return ShadowSearchTimestampImpl.create(results.get(instance).queryTimestamp, null);
	}

	@Implementation
	protected SearchTimestamp getChannelTimestamp(long instance) {
		return ShadowSearchTimestampImpl.create(results.get(instance).channelTimestamp, null);
	}

	@Implementation
	protected long getLength(long instance) {
		return results.get(instance).length;
	}

	@Implementation
	protected String getMetadataField(long instance, String field) {
		Result result = results.get(instance);
		return result.configuration.getProperty(result.channelName + "." + field);
	}

	@Implementation
	protected double getScore(long instance) {
		return results.get(instance).score;
	}

	@Implementation
	protected String getTag(long instance) {
		return results.get(instance).tag;
	}
}
