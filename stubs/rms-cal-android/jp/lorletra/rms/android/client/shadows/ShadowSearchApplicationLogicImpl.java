/*
 * Stand-in for the native engine library rms-cal-android, the maker's search engine, which cannot be
 * had here: a plain engine behind SearchApplicationLogicImpl, as a Robolectric shadow. It looks for
 * each 100 ms block of the query audio, sample for sample, in the channels' reference WAV files.
 *
 * Configuration (Java properties): sampling_frequency, num_channels, bitwidth; channels, a comma list
 * of names; <name>.<field>=value, that channel's metadata. The reference of a channel is
 * <data_dir>/<name>.wav.
 */
package jp.lorletra.rms.android.client.shadows;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import jp.lorletra.rms.android.client.AudioRetriever;
import jp.lorletra.rms.android.client.MediaRetriever;
import jp.lorletra.rms.android.client.SearchException;
import jp.lorletra.rms.android.client.SearchResult;
import jp.lorletra.rms.android.client.SearchTimestamp;
import jp.lorletra.rms.android.client.impl.SearchApplicationLogicImpl;
import ralneren.com.studyinjapan.util.Wav;

@Implements(SearchApplicationLogicImpl.class)
public class ShadowSearchApplicationLogicImpl {
	public static final String TAG = "rms-cal-android";

	private static final String LOAD_CONFIGURATION = "SearchApplicationLogic.loadConfiguration()";
	private static final String INITIALIZE = "SearchApplicationLogic.initialize()";
	private static final String START = "SearchApplicationLogic.start()";

	/** What a handle stands for. */
	private static final class Engine {
		AudioRetriever audioRetriever;
		MediaRetriever mediaRetriever;
		AssetManager assetManager;
		int logLevel = Log.INFO;
		Properties configuration;
		int samplingFrequency;
		int numChannels;
		int bitwidth;
		String[] channels;
		short[][] references;
		Thread session;
		volatile boolean running;
		volatile boolean suspended;
		volatile boolean stopping;
	}

	/** A channel's run of blocks matched at consecutive offsets. */
	private static final class Run {
		int blocks;
		long samples;
		int next;
	}

	/** A step of the engine that may fail. */
	private interface Step {
		void run() throws SearchException;
	}

	private static final Map<Long, Engine> engines = new ConcurrentHashMap<>();
	private static final AtomicLong lastHandle = new AtomicLong();

	@RealObject
	private SearchApplicationLogicImpl callback;

	/**
	 * Under Robolectric this empty method replaces the static initializer of
	 * SearchApplicationLogicImpl, so none of that initializer runs, unlike with the real class.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected long init() {
		long handle = lastHandle.incrementAndGet();
		engines.put(handle, new Engine());
		return handle;
	}

	@Implementation
	protected void dispose(long instance) {
		engines.remove(instance);
	}

	@Implementation
	protected void setAudioRetriever(long instance, AudioRetriever retriever) {
		engines.get(instance).audioRetriever = retriever;
	}

	@Implementation
	protected void setMediaRetriever(long instance, MediaRetriever retriever) {
		engines.get(instance).mediaRetriever = retriever;
	}

	@Implementation
	protected void setAssetManager(long instance, AssetManager manager) {
		engines.get(instance).assetManager = manager;
	}

	@Implementation
	protected void setLogLevel(long instance, int level) {
		engines.get(instance).logLevel = level;
	}

	@Implementation
	protected void loadConfiguration(long instance, InputStream input_stream) {
		Engine engine = engines.get(instance);
		attempt(engine, () -> load(engine, input_stream));
	}

	@Implementation
	protected void run(long instance, InputStream input_stream, String data_dir) {
		Engine engine = engines.get(instance);
		attempt(engine, () -> {
			load(engine, input_stream);
			readReferences(engine, data_dir);
			startSession(engine, false);
		});
	}

	@Implementation
	protected void initialize(long instance, String data_dir) {
		Engine engine = engines.get(instance);
		attempt(engine, () -> readReferences(engine, data_dir));
	}

	@Implementation
	protected void start(long instance, boolean suspend) {
		Engine engine = engines.get(instance);
		attempt(engine, () -> startSession(engine, suspend));
	}

	@Implementation
	protected boolean isConfigurationLoaded(long instance) {
		return engines.get(instance).configuration != null;
	}

	@Implementation
	protected boolean isInitialized(long instance) {
		return engines.get(instance).references != null;
	}

	@Implementation
	protected boolean isSearchSuspended(long instance) {
		Engine engine = engines.get(instance);
		return engine.running && engine.suspended;
	}

	@Implementation
	protected boolean isRunning(long instance) {
		return engines.get(instance).running;
	}

	@Implementation
	protected void suspendSearch(long instance) {
		setSuspended(engines.get(instance), true, "SearchApplicationLogic.suspendSearch()");
	}

	@Implementation
	protected void resumeSearch(long instance) {
		setSuspended(engines.get(instance), false, "SearchApplicationLogic.resumeSearch()");
	}

	@Implementation
	protected void stop(long instance) {
		Engine engine = engines.get(instance);
		synchronized (engine) {
			engine.stopping = true;
			engine.notifyAll();
		}
	}

	@Implementation
	protected void stopAndWait(long instance) {
		stop(instance);
		Thread session = engines.get(instance).session;
		if (session != null && session != Thread.currentThread()) {
			try {
				session.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void log(Engine engine, int priority, String message) {
		if (priority >= engine.logLevel) {
			Log.println(priority, TAG, message);
		}
	}

	private void error(Engine engine, SearchException e) {
		log(engine, Log.ERROR, e.getTag() + ": " + e.getMessage());
		callback.errorOccurred(SearchTimestamp.now(), e.getErrorCode(), e.getTag(), e.getMessage());
	}

	private void attempt(Engine engine, Step step) {
		try {
			step.run();
		} catch (SearchException e) {
			error(engine, e);
		}
	}

	private static String value(Properties configuration, String key) throws SearchException {
		String value = configuration.getProperty(key);
		if (value == null) {
			throw new SearchException(SearchException.ERROR_CODE_NOT_DEFINED, LOAD_CONFIGURATION, key + " is not defined");
		}
		return value.trim();
	}

	private static int number(Properties configuration, String key) throws SearchException {
		String value = value(configuration, key);
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new SearchException(SearchException.ERROR_CODE_FAILED_TO_PARSE, LOAD_CONFIGURATION,
					key + " is not a number: " + value, e);
		}
	}

	private void load(Engine engine, InputStream input_stream) throws SearchException {
		engine.configuration = null;
		engine.references = null;
		Properties configuration = new Properties();
		try {
			configuration.load(input_stream);
		} catch (IOException e) {
			throw new SearchException(SearchException.ERROR_CODE_FAILED_TO_READ, LOAD_CONFIGURATION, e.toString(), e);
		}
		engine.samplingFrequency = number(configuration, "sampling_frequency");
		engine.numChannels = number(configuration, "num_channels");
		engine.bitwidth = number(configuration, "bitwidth");
		engine.channels = value(configuration, "channels").split("\\s*,\\s*");
		engine.configuration = configuration;
		log(engine, Log.INFO, "configuration loaded: channels " + Arrays.toString(engine.channels));
	}

	private void readReferences(Engine engine, String data_dir) throws SearchException {
		if (engine.configuration == null) {
			throw new SearchException(SearchException.ERROR_CODE_INVALID_STATE, INITIALIZE, "no configuration is loaded");
		}
		short[][] references = new short[engine.channels.length][];
		for (int i = 0; i < references.length; i++) {
			File file = new File(data_dir, engine.channels[i] + ".wav");
			try {
				references[i] = new Wav(file.getPath()).data;
			} catch (IOException | IllegalStateException e) {
				throw new SearchException(SearchException.ERROR_CODE_FAILED_TO_READ, INITIALIZE, file + ": " + e, e);
			}
		}
		engine.references = references;
		log(engine, Log.INFO, "initialized with the references in " + data_dir);
	}

	private void startSession(Engine engine, boolean suspend) throws SearchException {
		String problem = engine.references == null ? "the engine is not initialized"
				: engine.running ? "a session is running"
				: engine.audioRetriever == null && engine.mediaRetriever == null ? "no retriever is set" : null;
		if (problem != null) {
			throw new SearchException(SearchException.ERROR_CODE_INVALID_STATE, START, problem);
		}
		engine.running = true;
		engine.suspended = suspend;
		engine.stopping = false;
		engine.session = new Thread(() -> session(engine), TAG + " session");
		engine.session.start();
	}

	private void setSuspended(Engine engine, boolean suspended, String tag) {
		if (!engine.running) {
			error(engine, new SearchException(SearchException.ERROR_CODE_INVALID_STATE, tag, "no session is running"));
			return;
		}
		synchronized (engine) {
			engine.suspended = suspended;
			engine.notifyAll();
		}
		log(engine, Log.INFO, suspended ? "search suspended" : "search resumed");
	}

	private void session(Engine engine) {
		log(engine, Log.INFO, "session started");
		callback.sessionStarted();
		MediaRetriever media = engine.mediaRetriever;
		AudioRetriever audio = engine.audioRetriever;
		short[] block = new short[engine.samplingFrequency * engine.numChannels / 10];
		Run[] runs = new Run[engine.channels.length];
		for (int c = 0; c < runs.length; c++) {
			runs[c] = new Run();
		}
		long position = 0;
		try {
			if (media != null) {
				media.prepareForAudioRetrieval(engine.samplingFrequency, engine.numChannels, engine.bitwidth);
			} else {
				audio.prepareForRetrieval(engine.samplingFrequency, engine.numChannels, engine.bitwidth);
			}
			while (!engine.stopping) {
				if (engine.suspended) {
					synchronized (engine) {
						while (engine.suspended && !engine.stopping) {
							engine.wait();
						}
					}
					continue;
				}
				int n = media != null ? media.retrieveAudioFrames(block, 0, block.length)
						: audio.retrieveAudioFrames(block, 0, block.length);
				if (n == AudioRetriever.EOF) {
					break;
				}
				callback.searchProgress(SearchTimestamp.now());
				if (n > 0) {
					SearchResult[] results = search(engine, block, n, position, runs);
					position += n;
					if (results.length > 0) {
						callback.searchResultReceived(SearchTimestamp.now(), results);
					}
				}
			}
		} catch (Exception e) {
			error(engine, new SearchException(SearchException.ERROR_CODE_CAUGHT_EXCEPTION, START, e.toString(), e));
		} finally {
			try {
				if (media != null) {
					media.closeRetrieval();
				} else {
					audio.closeRetrieval();
				}
			} catch (Exception e) {
				error(engine, new SearchException(SearchException.ERROR_CODE_CAUGHT_EXCEPTION, START, e.toString(), e));
			}
			engine.running = false;
			log(engine, Log.INFO, "session finished");
			callback.sessionFinished();
		}
	}

	/** The block's first n samples, found exactly in each reference that holds them. */
	private SearchResult[] search(Engine engine, short[] block, int n, long position, Run[] runs) {
		long samplesPerSecond = (long) engine.samplingFrequency * engine.numChannels;
		List<SearchResult> results = new ArrayList<>();
		for (int c = 0; c < runs.length; c++) {
			int offset = indexOf(engine.references[c], block, n);
			Run run = runs[c];
			if (offset < 0) {
				run.blocks = 0;
				continue;
			}
			if (run.blocks > 0 && offset == run.next) {
				run.blocks++;
				run.samples += n;
			} else {
				run.blocks = 1;
				run.samples = n;
			}
			run.next = offset + n;
			String name = engine.channels[c];
			results.add(ShadowSearchResultImpl.create(name, position * 1000 / samplesPerSecond,
					offset * 1000L / samplesPerSecond, run.samples * 1000 / samplesPerSecond, engine.configuration,
					run.blocks, name + ".wav@" + offset));
		}
		return results.toArray(new SearchResult[0]);
	}

	private static int indexOf(short[] reference, short[] block, int n) {
		search: for (int i = 0; i + n <= reference.length; i++) {
			for (int j = 0; j < n; j++) {
				if (reference[i + j] != block[j]) {
					continue search;
				}
			}
			return i;
		}
		return -1;
	}
}
