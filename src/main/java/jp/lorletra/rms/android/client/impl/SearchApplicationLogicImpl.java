package jp.lorletra.rms.android.client.impl;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;

import jp.lorletra.rms.android.client.AudioRetriever;
import jp.lorletra.rms.android.client.MediaRetriever;
import jp.lorletra.rms.android.client.SearchResult;
import jp.lorletra.rms.android.client.SearchTimestamp;
import jp.lorletra.rms.android.client.app.SearchApplicationLogic;

/**
 * @brief Java on Android interface implementation to native search application
 *        logic.
 * 
 *        This class is an adaptor implementation of Java (on Android OS) to
 *        native implementation of the search application logic.
 * 
 */
public class SearchApplicationLogicImpl {

	/**
	 * This is a compile-time constant. With it false, callers still build the message strings, but
	 * nothing is logged.
	 */
	static final boolean TRACE_PRINT = true;

	void trace(String msg) {
		if (TRACE_PRINT == true) {
			// The log tag is the runtime class's simple name, so a subclass logs under its own
			// name.
			Log.d(getClass().getSimpleName(), msg);
		}
	}

	// Constructor and destructors

	/**
	 * Constructor.
	 * 
	 * @param _base
	 *            [in] SearchApplicationLogic instance.
	 */
	public SearchApplicationLogicImpl(SearchApplicationLogic _base) {
		trace(this + ": created");
		trace("Start  " + "SearchApplicationLogicImpl()");
		// base is assigned before the native handle is created. So any forwarding method reached
		// afterwards finds it set.
		base = _base;
		// instance is the native handle for the lifetime of this object. Every public method
		// passes it back, and only finalize() releases it.
		instance = init();
		trace("Finish " + "SearchApplicationLogicImpl()");
	}

	/**
	 * Destructor.
	 */
	@Override
	protected void finalize() {
		trace(this + ": disposed");
		trace("Start  " + "finalize()");
		// There is no explicit close. The native engine is freed only when the collector finalizes
		// this object, at an unspecified time and on the finalizer thread, or possibly never.
		dispose(instance);
		trace("Finish " + "finalize()");
	}

	// Search application operation

	/**
	 * Set an implementation of audio recorder class/application. This method is
	 * belong to AudioRetriever interface implementation.
	 * 
	 * @param retriever
	 *            [in] An implementation of audio recorder class/application.
	 * @see jp.lorletra.rms.android.client.AudioRetriever
	 */
	public void setAudioRetriever(AudioRetriever retriever) {
		trace("Start  " + "setAudioRetriever()");
		// Each traced method logs a matching Start/Finish pair around the native call. A Start
		// with no Finish means the native call did not return.
		setAudioRetriever(instance, retriever);
		trace("Finish " + "setAudioRetriever()");
	}

	/**
	 * Set an implementation of media recorder class/application. This method is
	 * belong to MediaRetriever interface implementation.
	 * 
	 * @param retriever
	 *            [in] An implementation of media recorder class/application.
	 * @see jp.lorletra.rms.android.client.MediaRetriever
	 */
	public void setMediaRetriever(MediaRetriever retriever) {
		// The trace text spells this "setmediaRetriever" with a lower-case m, so log searches must
		// use that spelling.
		trace("Start  " + "setmediaRetriever()");
		setMediaRetriever(instance, retriever);
		trace("Finish " + "setmediaRetriever()");
	}

	/**
	 * Set an implementation of asset management class/application.
	 * 
	 * @param manager
	 *            [in] An asset manager.
	 * @see android.content.res.AssetManager
	 */
	public void setAssetManager(AssetManager manager) {
		trace("Start  " + "setAssetManager()");
		setAssetManager(instance, manager);
		trace("Finish " + "setAssetManager()");
	}

	/**
	 * Set log level for message text output of the search engine.
	 * 
	 * @param level
	 *            [in] Log level. The valid values are ranged from
	 *            {@code android.util.Log#VERBOSE} (2) to
	 *            {@code android.util.Log#ASSERT} (7).
	 * @see android.util.Log
	 */
	public void setLogLevel(int level) {
		trace("Start  " + "setLogLevel()");
		setLogLevel(instance, level);
		trace("Finish " + "setLogLevel()");
	}

	/**
	 * Run the engine with specified configuration.
	 * <p>
	 * This is alternative function of calling followings one by one;
	 * 
	 * <ol>
	 * <li>{@code loadConfiguration()}</li>
	 * <li>{@code initialize()}</li>
	 * <li>{@code start()}</li>
	 * </ol>
	 * </p>
	 * 
	 * @param input_stream
	 *            [in] Configuration file input stream.
	 * @param data_dir
	 *            [in] Data folder as base path for relative indication of
	 *            actual data location.
	 */
	public void run(InputStream input_stream, String data_dir) {
		trace("Start  " + "run()");
		run(instance, input_stream, data_dir);
		trace("Finish " + "run()");
	}

	/**
	 * Load the configuration file.
	 * 
	 * @param input_stream
	 *            [in] Configuration file input stream.
	 * @see jp.lorletra.rms.android.client.impl.SearchApplicationLogicImpl#initialize(String)
	 */
	public void loadConfiguration(InputStream input_stream) {
		// From here on, the public methods are not traced.
		loadConfiguration(instance, input_stream);
	}

	/**
	 * Initialize the engine with loaded configuration.
	 * 
	 * @param data_dir
	 *            [in] Data folder as base path for relative indication of
	 *            actual data location.
	 * @see jp.lorletra.rms.android.client.impl.SearchApplicationLogicImpl#loadConfiguration(InputStream)
	 */
	public void initialize(String data_dir) {
		initialize(instance, data_dir);
	}

	/**
	 * Start search session with initialized engine.
	 * 
	 * @param suspend
	 *            [in] Flag to set this call just making the search engine be
	 *            ready to response or starting to search immediately.
	 */
	public void start(boolean suspend) {
		start(instance, suspend);
	}

	/**
	 * Get whether configuration file is loaded or not.
	 * 
	 * @return {@code true} if configuration file is loaded, {@code false} if
	 *         configuration file is not loaded.
	 */
	public boolean isConfigurationLoaded() {
		return isConfigurationLoaded(instance);
	}

	/**
	 * Get whether search engine is initialized or not.
	 * 
	 * @return {@code true} if search engine is initialized, {@code false} if
	 *         search engine is not initialized.
	 */
	public boolean isInitialized() {
		return isInitialized(instance);
	}

	/**
	 * Get whether search session is currently temporarily suspended or not.
	 * 
	 * @return {@code true} if search session is currently temporarily
	 *         suspended, {@code false} if search session is proceeding.
	 */
	public boolean isSearchSuspended() {
		return isSearchSuspended(instance);
	}

	/**
	 * Get whether search session is started or not.
	 * 
	 * @return {@code true} if search session is started, {@code false} if
	 *         search session is stopped.
	 */
	public boolean isRunning() {
		return isRunning(instance);
	}

	/**
	 * To suspend current search session.
	 * 
	 * @see jp.lorletra.rms.android.client.impl.SearchApplicationLogicImpl#resumeSearch()
	 */
	public void suspendSearch() {
		suspendSearch(instance);
	}

	/**
	 * To resume suspended search session.
	 * 
	 * @see jp.lorletra.rms.android.client.impl.SearchApplicationLogicImpl#suspendSearch()
	 */
	public void resumeSearch() {
		resumeSearch(instance);
	}

	/**
	 * To stop search session.
	 * 
	 * @see jp.lorletra.rms.android.client.impl.SearchApplicationLogicImpl#stopAndWait()
	 */
	public void stop() {
		stop(instance);
	}

	/**
	 * To stop search session and wait to finish search threads.
	 * 
	 * @see jp.lorletra.rms.android.client.impl.SearchApplicationLogicImpl#stop()
	 */
	public void stopAndWait() {
		stopAndWait(instance);
	}

	/**
	 * Callback on receiving search results.
	 * <p>
	 * This function is called when search engine acquires search results. The
	 * timing is when search engine sends a response to applicatoin, not when
	 * searching starts.
	 * </p>
	 * 
	 * @param timestamp a timestamp on sending this message.
	 * @param results
	 *            Array of acquired search results.
	 */
	public void searchResultReceived(SearchTimestamp timestamp, SearchResult[] results) {
		// These callbacks forward to base unchanged, with no thread switch. base's overrides
		// therefore run on the thread that called in here.
		base.searchResultReceived(timestamp, results);
	}

	/**
	 * Callback on receiving information message.
	 * <p>
	 * This function is invoked during search session for some kind of
	 * universal calculation progress. Accordingly, this function should be
	 * designed to modify UI component's status only.
	 * </p>
	 * 
	 * @param timestamp a timestamp on sending this message.
	 */
	public void searchProgress(SearchTimestamp timestamp) {
		base.searchProgress(timestamp);
	}

	/**
	 * Callback on starting search session.
	 * 
	 */
	public void sessionStarted() {
		base.sessionStarted();
	}

	/**
	 * Callback on finish search session.
	 * 
	 */
	public void sessionFinished() {
		base.sessionFinished();
	}

	/**
	 * Callback on receiving an error message.
	 * <p>
	 * This function is invoked when error occurred. Meaning of parameters and
	 * valid values are following ones of HRESULT(Windows) or errno(Linux).
	 * </p>
	 * 
	 * @param timestamp a timestamp on sending this message.
	 * @param code
	 *            Error code.
	 * @param tag
	 *            Implementation specific information.
	 * @param message
	 *            Detailed explanation of the error.
	 */
	public void errorOccurred(SearchTimestamp timestamp, int code, String tag, String message) {
		base.errorOccurred(timestamp, code, tag, message);
	}

	/**
	 * base is fixed at construction. The logic object and this impl reference each other, so they
	 * become unreachable together.
	 */
	private SearchApplicationLogic base;
	/**
	 * This handle is never checked for 0 in Java.
	 */
	private long instance;

	/**
	 * The native methods take the handle as an explicit argument rather than reading the field.
	 */
	private native long init();

	private native void dispose(long instance);

	private native void setAudioRetriever(long instance,
			AudioRetriever retriever);

	private native void setMediaRetriever(long instance,
			MediaRetriever retriever);

	private native void setAssetManager(long instance, AssetManager manager);

	private native void setLogLevel(long instance, int level);

	private native void loadConfiguration(long instance,
			InputStream input_stream);

	private native void run(long instance, InputStream input_stream,
			String data_dir);

	private native void initialize(long instance, String data_dir);

	private native void start(long instance, boolean suspend);

	private native boolean isConfigurationLoaded(long instance);

	private native boolean isInitialized(long instance);

	private native boolean isSearchSuspended(long instance);

	private native boolean isRunning(long instance);

	private native void suspendSearch(long instance);

	private native void resumeSearch(long instance);

	private native void stop(long instance);

	private native void stopAndWait(long instance);

	static {
		// This loads in the static initializer so the natives are bound before any instance
		// exists. SearchResultImpl and SearchTimestampImpl load the same library, and a repeat
		// load by the same class loader is ignored. If loading fails, the first use of this class
		// throws the error. Later uses then fail with NoClassDefFoundError.
		System.loadLibrary("rms-cal-android");
	}
}
