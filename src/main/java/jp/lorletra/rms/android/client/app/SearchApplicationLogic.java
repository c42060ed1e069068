package jp.lorletra.rms.android.client.app;

import android.content.res.AssetManager;

import java.io.InputStream;

import jp.lorletra.rms.android.client.AudioRetriever;
import jp.lorletra.rms.android.client.MediaRetriever;
import jp.lorletra.rms.android.client.SearchResult;
import jp.lorletra.rms.android.client.SearchTimestamp;
import jp.lorletra.rms.android.client.impl.SearchApplicationLogicImpl;

/**
 * @brief Interface definition of the search application logic.
 * 
 *        This class is an adaptor implementation of Java (on Android OS) to
 *        native implementation of the search application logic.
 * 
 */
public class SearchApplicationLogic {
	/**
	 * Each instance owns one native engine, because creating the impl calls native init() at once.
	 * This field initializer runs during superclass construction, so a subclass's own fields are
	 * still unset at this point.
	 */
	private SearchApplicationLogicImpl impl = new SearchApplicationLogicImpl(
			this);

	/**
	 * Set an implementation of audio recorder class/application. This method is
	 * belong to AudioRetriever interface implementation.
	 * 
	 * @param retriever
	 *            [in] An implementation of audio recorder class/application.
	 * @see jp.lorletra.rms.android.client.AudioRetriever
	 */
	public void setAudioRetriever(AudioRetriever retriever) {
		// The retriever and asset manager setters hand the object straight to the native engine.
		// This class keeps no Java reference to them.
		impl.setAudioRetriever(retriever);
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
		impl.setMediaRetriever(retriever);
	}

	/**
	 * Set an implementation of asset management class/application.
	 * 
	 * @param manager
	 *            [in] An asset manager.
	 * @see android.content.res.AssetManager
	 */
	public void setAssetManager(AssetManager manager) {
		impl.setAssetManager(manager);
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
		// The 2 to 7 range is not checked here or in the impl. The value reaches the native engine
		// as is.
		impl.setLogLevel(level);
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
		// When the steps are called one by one instead, the order is loadConfiguration, then
		// initialize, then start.
		impl.run(input_stream, data_dir);
	}

	/**
	 * Load the configuration file.
	 * 
	 * @param input_stream
	 *            [in] Configuration file input stream.
	 * @see jp.lorletra.rms.android.client.app.SearchApplicationLogic#initialize(String)
	 */
	public void loadConfiguration(InputStream input_stream) {
		impl.loadConfiguration(input_stream);
	}

	/**
	 * Initialize the engine with loaded configuration.
	 * 
	 * @param data_dir
	 *            [in] Data folder as base path for relative indication of
	 *            actual data location.
	 * @see jp.lorletra.rms.android.client.app.SearchApplicationLogic#loadConfiguration(InputStream)
	 */
	public void initialize(String data_dir) {
		impl.initialize(data_dir);
	}

	/**
	 * Start search session with initialized engine.
	 * 
	 * @param suspend
	 *            [in] Flag to set this call just making the search engine be
	 *            ready to response or starting to search immediately.
	 * @see jp.lorletra.rms.android.client.app.SearchApplicationLogic#initialize(String)
	 */
	public void start(boolean suspend) {
		// With suspend true, the session is made ready without searching. resumeSearch then lets
		// it proceed.
		impl.start(suspend);
	}

	/**
	 * Get whether configuration file is loaded or not.
	 * 
	 * @return {@code true} if configuration file is loaded, {@code false} if
	 *         configuration file is not loaded.
	 */
	public boolean isConfigurationLoaded() {
		return impl.isConfigurationLoaded();
	}

	/**
	 * Get whether search engine is initialized or not.
	 * 
	 * @return {@code true} if search engine is initialized, {@code false} if
	 *         search engine is not initialized.
	 */
	public boolean isInitialized() {
		return impl.isInitialized();
	}

	/**
	 * Get whether search session is currently temporarily suspended or not.
	 * 
	 * @return {@code true} if search session is currently temporarily
	 *         suspended, {@code false} if search session is proceeding.
	 */
	public boolean isSearchSuspended() {
		return impl.isSearchSuspended();
	}

	/**
	 * Get whether search session is started or not.
	 * 
	 * @return {@code true} if search session is started, {@code false} if
	 *         search session is stopped.
	 */
	public boolean isRunning() {
		return impl.isRunning();
	}

	/**
	 * To suspend current search session.
	 * 
	 * @see jp.lorletra.rms.android.client.app.SearchApplicationLogic#resumeSearch()
	 */
	public void suspendSearch() {
		impl.suspendSearch();
	}

	/**
	 * To resume suspended search session.
	 * 
	 * @see jp.lorletra.rms.android.client.app.SearchApplicationLogic#suspendSearch()
	 */
	public void resumeSearch() {
		impl.resumeSearch();
	}

	/**
	 * To stop search session.
	 * 
	 * @see jp.lorletra.rms.android.client.app.SearchApplicationLogic#stopAndWait()
	 */
	public void stop() {
		// This returns without waiting for the search threads. Use stopAndWait when the caller
		// must know they have ended.
		impl.stop();
	}

	/**
	 * To stop search session and wait to finish search threads.
	 * 
	 * @see jp.lorletra.rms.android.client.app.SearchApplicationLogic#stop()
	 */
	public void stopAndWait() {
		impl.stopAndWait();
	}

	/**
	 * Callback on receiving search results.
	 * <p>
	 * This function is called when search engine acquires search results. The
	 * timing is when search engine sends a response to applicatoin, not when
	 * searching starts.
	 * 
	 * </p>
	 * 
	 * @param timestamp a timestamp on sending this message.
	 * @param results
	 *            Array of acquired search results.
	 */
	public void searchResultReceived(SearchTimestamp timestamp, SearchResult[] results) {
		// This callback and those below do nothing by default; subclass and override them to
		// receive engine events. The impl forwards each one unchanged and on the calling thread,
		// so overrides run on whatever thread the engine uses.
		return;
	}

	/**
	 * Callback on receiving an information message.
	 * <p>
	 * This function is invoked during search session for some kind of
	 * universal calculation progress. Accordingly, this function should be
	 * designed to modify UI component's status only.
	 * </p>
	 * 
	 * @param timestamp a timestamp on sending this message.
	 */
	public void searchProgress(SearchTimestamp timestamp) {
		return;
	}

	/**
	 * Callback on starting search session.
	 * 
	 */
	public void sessionStarted() {
		return;
	}

	/**
	 * Callback on finish search session.
	 * 
	 */
	public void sessionFinished() {
		return;
	}

	/**
	 * Callback on receiving an error message.
	 * <p>
	 * This function is invoked when error occurred. Meanings of parameters and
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
		return;
	}
};
