/*
 * Runs one search of a WAV clip through SearchApplicationLogic and prints the engine's callbacks
 * to standard output. The anonymous subclass prints the session start, one line per result and any
 * errors, and counts progress callbacks. When the session finishes it releases a one-count latch.
 * The test attaches a file-backed audio retriever and starts the run with the configuration stream
 * and data directory. It then waits on the latch only if the logic reports itself initialized.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lorletra.rms.android.client.SearchResult;
import jp.lorletra.rms.android.client.SearchTimestamp;
import jp.lorletra.rms.android.client.app.SearchApplicationLogic;
import ralneren.com.studyinjapan.audioretriever.FileLoadAudioRetriever;

/**
 * The example: searches a WAV clip against the configured channels as an app does, and prints what the
 * engine calls back. It runs under Robolectric, the library's host here:
 *
 * <pre>
 * mvn -q test -Dtest=SearchExample [-Dconfig=...] [-Ddata=...] [-Dquery=...]
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class SearchExample {

	@Test
	public void search() throws Exception {
		// Each path falls back to the bundled example data unless a -D system property of the same
		// name overrides it.
		String config = System.getProperty("config", "example/data/search.properties");
		String data = System.getProperty("data", "example/data");
		String query = System.getProperty("query", "example/data/query.wav");
		// sessionFinished counts this down once, and the test thread waits on it at the end so the
		// session's callback output is seen before the method returns.
		CountDownLatch finished = new CountDownLatch(1);

		SearchApplicationLogic logic = new SearchApplicationLogic() {
			// Only searchProgress touches this count, and sessionFinished prints the total.
			int progress = 0;

			@Override
			public void sessionStarted() {
				System.out.println("sessionStarted: searching " + query);
			}

			@Override
			public void searchProgress(SearchTimestamp timestamp) {
				progress++;
			}

			@Override
			public void searchResultReceived(SearchTimestamp timestamp, SearchResult[] results) {
				for (SearchResult result : results) {
					System.out.println("result: channel=" + result.getChannelName()
							+ " query=" + result.getQueryTimestamp().getRelativeTimestamp() + "ms"
							+ " channel=" + result.getChannelTimestamp().getRelativeTimestamp() + "ms"
							+ " length=" + result.getLength() + "ms"
							+ " score=" + result.getScore()
							+ " title=" + result.getMetadataField("title"));
				}
			}

			@Override
			public void sessionFinished() {
				System.out.println("sessionFinished after " + progress + " progress calls");
				finished.countDown();
			}

			@Override
			public void errorOccurred(SearchTimestamp timestamp, int code, String tag, String message) {
				System.out.println("error " + code + " in " + tag + ": " + message);
			}
		};

		// The retriever is attached before run so the search reads audio from the query file,
		// whose type checkAudioFileType derives from the same path.
		logic.setAudioRetriever(new FileLoadAudioRetriever(FileLoadAudioRetriever.checkAudioFileType(query), query));
		// try-with-resources closes the configuration stream whether run returns or throws.
		try (InputStream configuration = new FileInputStream(config)) {
			logic.run(configuration, data);
		}
		// The test waits only when isInitialized is true after run; otherwise it returns at once.
		if (logic.isInitialized()) {
			finished.await();
		}
	}
}
