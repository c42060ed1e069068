/*
 * Tests MicAudioRetrieverWithFileSaving with the shadow microphone from MicAudioRetrieverTest.
 * Samples a read delivers are expected in a pcm file named from a prefix and a timestamp. With a
 * zero interval, new files should start as reads go on. A negative interval or a missing folder
 * should be refused.
 */
package ralneren.com.studyinjapan.audioretriever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralneren.com.studyinjapan.util.Wav;

@RunWith(RobolectricTestRunner.class)
public class MicAudioRetrieverWithFileSavingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savesTheDeliveredSamplesToAPcmFile() throws Exception {
		MicAudioRetrieverTest.feedMicrophone((short) 0x1234);
		File dir = folder.getRoot();
		MicAudioRetrieverWithFileSaving retriever = new MicAudioRetrieverWithFileSaving("rec", 60, dir.getPath());
		retriever.prepareForRetrieval(8000, 1, 16);
		// more than the ring buffer holds: fewer samples are delivered than asked for
		short[] buffer = new short[MicAudioRetriever.BUFFER_LENGTH + 800];

		int n = retriever.retrieveAudioFrames(buffer, 0, buffer.length);
		retriever.closeRetrieval();

		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("rec_\\d{8}_\\d{6}_\\d{3}\\.pcm"));
		// The file is raw bytes with no header: exactly the n delivered samples as
		// Wav.shortArrayToByteArray converts them, not the whole buffer.
		assertArrayEquals(Wav.shortArrayToByteArray(buffer, 0, n), Files.readAllBytes(files[0].toPath()));
	}

	@Test
	public void startsANewFileAfterTheInterval() throws Exception {
		MicAudioRetrieverTest.feedMicrophone((short) 1);
		File dir = folder.getRoot();
		MicAudioRetrieverWithFileSaving retriever = new MicAudioRetrieverWithFileSaving(0, dir.getPath());
		retriever.prepareForRetrieval(8000, 1, 16);
		for (int i = 0; i < 2; i++) {
			// The pause lets time pass between reads so the zero interval has run out at each; the
			// test then expects three files, all with the default prefix.
			Thread.sleep(10);
			retriever.retrieveAudioFrames(new short[800], 0, 800);
		}
		retriever.closeRetrieval();

		String[] names = dir.list();
		assertEquals(3, names.length);
		for (String name : names) {
			assertTrue(name, name.startsWith(MicAudioRetrieverWithFileSaving.DEFAULT_SAVE_FILE_NAME_PREFIX + "_"));
		}
	}

	@Test
	public void refusesANegativeIntervalAndAMissingFolder() {
		assertThrows(IllegalArgumentException.class, () -> new MicAudioRetrieverWithFileSaving(-1, "."));
		String missing = new File(folder.getRoot(), "missing").getPath();
		// The constructor accepts a missing folder; FileNotFoundException is expected only from
		// prepareForRetrieval.
		assertThrows(FileNotFoundException.class, () -> new MicAudioRetrieverWithFileSaving(60, missing).prepareForRetrieval(8000, 1, 16));
	}
}
