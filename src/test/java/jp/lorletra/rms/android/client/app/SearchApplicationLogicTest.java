/*
 * Drives SearchApplicationLogic end to end under Robolectric, through a subclass that records each
 * callback as a string. Before each test, one-second WAV references named news and music are
 * written to a temporary folder that serves as the data directory. Queries come from a file cut
 * out of news or from the shadow microphone. The tests poll the recorded events, then check the
 * order of callbacks, error codes, results and log output.
 */
package jp.lorletra.rms.android.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import jp.lorletra.rms.android.client.SearchException;
import jp.lorletra.rms.android.client.SearchResult;
import jp.lorletra.rms.android.client.SearchTimestamp;
import ralneren.com.studyinjapan.audioretriever.FileLoadAudioRetriever;
import ralneren.com.studyinjapan.audioretriever.MicAudioRetriever;
import ralneren.com.studyinjapan.audioretriever.MicAudioRetrieverTest;
import ralneren.com.studyinjapan.mediaretriever.DefaultMediaRetriever;
import ralneren.com.studyinjapan.util.WavFiles;

@RunWith(RobolectricTestRunner.class)
public class SearchApplicationLogicTest {
	/**
	 * Java properties for 8000 Hz mono 16-bit audio with two channels; each name.title entry is
	 * read back per channel through getMetadataField("title").
	 */
	static final String CONFIGURATION = "sampling_frequency=8000\nnum_channels=1\nbitwidth=16\n"
			+ "channels=news, music\nnews.title=Evening news\nmusic.title=Morning music\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One second at 8000 Hz from seed 1: the news reference and the source every query is cut
	 * from, while music uses seed 2.
	 */
	private final short[] news = WavFiles.noise(1, 8000);
	private String dataDir;
	private final RecordingLogic logic = new RecordingLogic();

	/** An application: records what the engine calls back. */
	static class RecordingLogic extends SearchApplicationLogic {
		final List<String> events = Collections.synchronizedList(new ArrayList<>());
		final List<SearchResult> results = Collections.synchronizedList(new ArrayList<>());

		@Override
		public void sessionStarted() {
			events.add("started");
		}

		@Override
		public void searchProgress(SearchTimestamp timestamp) {
			events.add("progress");
		}

		@Override
		public void searchResultReceived(SearchTimestamp timestamp, SearchResult[] results) {
			events.add("results");
			this.results.addAll(Arrays.asList(results));
		}

		@Override
		public void sessionFinished() {
			events.add("finished");
		}

		@Override
		public void errorOccurred(SearchTimestamp timestamp, int code, String tag, String message) {
			// Errors are kept as the code, a space and the tag, the form the tests list and
			// recognise by a leading number.
			events.add(code + " " + tag);
		}

		boolean has(String event) {
			return events.contains(event);
		}
	}

	static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Polls every 10 ms for up to 1000 tries, about ten seconds, then asserts once more, so a
	 * condition that never holds fails instead of hanging.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Before
	public void writeReferences() throws Exception {
		WavFiles.write(folder.newFile("news.wav"), 8000, news);
		WavFiles.write(folder.newFile("music.wav"), 8000, WavFiles.noise(2, 8000));
		// The engine is expected to find each channel's reference as its name plus .wav in this
		// folder.
		dataDir = folder.getRoot().getPath();
	}

	@Test
	public void runFindsTheChannelAQueryWasCutFrom() throws Exception {
		// The query is news samples 2000 to 5999, so 4000 samples or 500 ms. The asserts assume
		// 100 ms blocks of 800 samples, which gives five progress events and five results. The
		// last block then starts 3200 samples (400 ms) into the query and at sample 5200 (650 ms)
		// of news.
		File query = WavFiles.write(folder.newFile("query.wav"), 8000, Arrays.copyOfRange(news, 2000, 6000));
		logic.setAudioRetriever(new FileLoadAudioRetriever(FileLoadAudioRetriever.FILE_TYPE_WAV, query.getPath()));

		logic.run(stream(CONFIGURATION), dataDir);
		await(() -> logic.has("finished"));

		assertEquals("started", logic.events.get(0));
		assertEquals("finished", logic.events.get(logic.events.size() - 1));
		assertEquals(5, Collections.frequency(logic.events, "progress"));
		assertEquals(5, logic.results.size());
		SearchResult first = logic.results.get(0);
		SearchResult last = logic.results.get(4);
		assertEquals("news", last.getChannelName());
		assertEquals(400, last.getQueryTimestamp().getRelativeTimestamp());
		assertEquals(650, last.getChannelTimestamp().getRelativeTimestamp());
		// 500 ms covers all 4000 samples matched in a row, and the tag names the file and the 5200
		// offset of the last block.
		assertEquals(500, last.getLength());
		assertEquals(5, last.getScore(), 0);
		assertEquals("news.wav@5200", last.getTag());
		assertEquals("Evening news", last.getMetadataField("title"));
		assertNull(last.getMetadataField("artist"));
		assertEquals(400, last.getQueryTimestamp().getDifference(first.getQueryTimestamp()));
		assertNull(last.getQueryTimestamp().getAbsoluteTimestamp());
		assertFalse(logic.isRunning());
	}

	@Test
	public void stepByStepWithSuspendResumeAndStop() throws Exception {
		MicAudioRetrieverTest.feedMicrophone((short) 1);
		logic.setAudioRetriever(new MicAudioRetriever());

		logic.loadConfiguration(stream(CONFIGURATION));
		assertTrue(logic.isConfigurationLoaded());
		assertFalse(logic.isInitialized());
		logic.initialize(dataDir);
		assertTrue(logic.isInitialized());

		// start(true) opens the session suspended: it counts as running, yet no progress may
		// arrive until resumeSearch().
		logic.start(true);
		assertTrue(logic.isRunning());
		assertTrue(logic.isSearchSuspended());
		Thread.sleep(200);
		assertFalse(logic.has("progress"));

		logic.resumeSearch();
		assertFalse(logic.isSearchSuspended());
		await(() -> logic.has("progress"));

		logic.stopAndWait();
		assertFalse(logic.isRunning());
		assertEquals("finished", logic.events.get(logic.events.size() - 1));
		// No entry may be an error, which RecordingLogic stores starting with its numeric code.
		assertFalse(logic.events.toString(), logic.events.stream().anyMatch(e -> e.matches("\\d+ .*")));
	}

	@Test
	public void callsOutOfOrderAndBadConfigurationsReachErrorOccurred() throws Exception {
		// Each call from here on comes in a state or with a configuration the engine refuses; the
		// list at the end expects one errorOccurred entry per call, in this order.
		logic.initialize(dataDir);
		logic.start(false);
		logic.suspendSearch();
		logic.loadConfiguration(stream("sampling_frequency=8000\nbitwidth=16\nchannels=news\n"));
		logic.loadConfiguration(stream(CONFIGURATION.replace("num_channels=1", "num_channels=one")));
		// This loads without error, but no sports.wav exists, so the next initialize fails to read
		// and leaves the engine uninitialized.
		logic.loadConfiguration(stream(CONFIGURATION.replace("channels=news, music", "channels=news, sports")));
		logic.initialize(dataDir);
		assertFalse(logic.isInitialized());

		logic.loadConfiguration(stream(CONFIGURATION));
		logic.initialize(dataDir);
		logic.start(false);
		MicAudioRetrieverTest.feedMicrophone((short) 1);
		MicAudioRetriever microphone = new MicAudioRetriever();
		logic.setAudioRetriever(microphone);
		logic.start(true);
		await(() -> logic.has("started"));
		// A second start while a session runs is refused, and stopAndWait then ends the still
		// suspended session with no progress reported.
		logic.start(true);
		logic.stopAndWait();
		// Preparing the microphone here makes the session's own prepare a second one, which
		// MicAudioRetriever throws on. The next session therefore reports CAUGHT_EXCEPTION between
		// started and finished.
		microphone.prepareForRetrieval(8000, 1, 16);
		logic.start(false);
		await(() -> Collections.frequency(logic.events, "finished") == 2);

		assertEquals(Arrays.asList(
				SearchException.ERROR_CODE_INVALID_STATE + " SearchApplicationLogic.initialize()",
				SearchException.ERROR_CODE_INVALID_STATE + " SearchApplicationLogic.start()",
				SearchException.ERROR_CODE_INVALID_STATE + " SearchApplicationLogic.suspendSearch()",
				SearchException.ERROR_CODE_NOT_DEFINED + " SearchApplicationLogic.loadConfiguration()",
				SearchException.ERROR_CODE_FAILED_TO_PARSE + " SearchApplicationLogic.loadConfiguration()",
				SearchException.ERROR_CODE_FAILED_TO_READ + " SearchApplicationLogic.initialize()",
				SearchException.ERROR_CODE_INVALID_STATE + " SearchApplicationLogic.start()",
				"started",
				SearchException.ERROR_CODE_INVALID_STATE + " SearchApplicationLogic.start()",
				"finished",
				"started",
				SearchException.ERROR_CODE_CAUGHT_EXCEPTION + " SearchApplicationLogic.start()",
				"finished"), logic.events);
	}

	@Test
	public void searchesTheMicrophoneThroughAMediaRetriever() throws Exception {
		int[] position = { 0 };
		// The shadow microphone plays news in a loop, with the position kept across reads in a
		// one-element array, so the audio matches the news reference.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++) {
					audioData[offset + i] = news[position[0]++ % news.length];
				}
				return size;
			}
		});
		DefaultMediaRetriever retriever = new DefaultMediaRetriever();
		logic.setMediaRetriever(retriever);

		logic.run(stream(CONFIGURATION), dataDir);
		await(() -> !logic.results.isEmpty());
		logic.stopAndWait();

		assertEquals("news", logic.results.get(0).getChannelName());
		assertTrue(retriever.getAudioVolume() > 0);
	}

	@Test
	public void logLinesBelowTheLevelAreNotWritten() {
		// At WARN, INFO lines are dropped, so initializing from a missing folder leaves one line
		// under the engine's tag, at ERROR.
		logic.setLogLevel(Log.WARN);
		logic.loadConfiguration(stream(CONFIGURATION));
		logic.initialize(folder.getRoot().getPath() + "/missing");
		assertEquals(1, ShadowLog.getLogsForTag("rms-cal-android").size());
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("rms-cal-android").get(0).type);

		logic.setLogLevel(Log.INFO);
		logic.loadConfiguration(stream(CONFIGURATION));
		// ShadowLog keeps earlier lines, so the INFO line from this load is the second for the
		// tag.
		assertEquals(Log.INFO, ShadowLog.getLogsForTag("rms-cal-android").get(1).type);
	}
}
