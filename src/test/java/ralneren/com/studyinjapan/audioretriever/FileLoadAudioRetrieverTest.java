/*
 * Checks FileLoadAudioRetriever on WAV data from WavFiles, read from a path and from a stream:
 * every sample comes back in order before EOF. Only the wav suffix is recognised, in either case,
 * and an unknown type is refused at construction. A null buffer or an out-of-range offset and size
 * are refused by retrieveAudioFrames.
 */
package ralneren.com.studyinjapan.audioretriever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lorletra.rms.android.client.AudioRetriever;
import ralneren.com.studyinjapan.util.WavFiles;

@RunWith(RobolectricTestRunner.class)
public class FileLoadAudioRetrieverTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final short[] samples = WavFiles.noise(1, 250);

	/**
	 * Appends only the n samples each call reports, so short reads, such as a last part of the 250
	 * samples below a full 100, are kept exactly; closes after EOF.
	 */
	private static short[] readAll(AudioRetriever retriever) throws Exception {
		retriever.prepareForRetrieval(8000, 1, 16);
		short[] all = new short[0];
		short[] block = new short[100];
		int n;
		while ((n = retriever.retrieveAudioFrames(block, 0, block.length)) != AudioRetriever.EOF) {
			all = Arrays.copyOf(all, all.length + n);
			System.arraycopy(block, 0, all, all.length - n, n);
		}
		retriever.closeRetrieval();
		return all;
	}

	@Test
	public void readsAWavFileInOrderThenEof() throws Exception {
		File file = WavFiles.write(folder.newFile("query.wav"), 8000, samples);
		int type = FileLoadAudioRetriever.checkAudioFileType(file.getPath());

		assertArrayEquals(samples, readAll(new FileLoadAudioRetriever(type, file.getPath())));
	}

	@Test
	public void readsAWavStreamInOrderThenEof() throws Exception {
		ByteArrayInputStream stream = new ByteArrayInputStream(WavFiles.toWav(8000, samples));

		assertArrayEquals(samples, readAll(new FileLoadAudioRetriever(FileLoadAudioRetriever.FILE_TYPE_WAV, stream)));
	}

	@Test
	public void knowsOnlyWavFiles() throws Exception {
		assertEquals(FileLoadAudioRetriever.FILE_TYPE_WAV, FileLoadAudioRetriever.checkAudioFileType("a.WAV"));
		assertEquals(FileLoadAudioRetriever.FILE_TYPE_UNKNOWN, FileLoadAudioRetriever.checkAudioFileType("a.mp3"));
		assertThrows(UnsupportedOperationException.class,
				() -> new FileLoadAudioRetriever(FileLoadAudioRetriever.FILE_TYPE_UNKNOWN, "a.mp3"));
	}

	@Test
	public void refusesANullBufferOrARangePastIt() throws Exception {
		File file = WavFiles.write(folder.newFile("query.wav"), 8000, samples);
		FileLoadAudioRetriever retriever = new FileLoadAudioRetriever(FileLoadAudioRetriever.FILE_TYPE_WAV, file.getPath());

		assertThrows(IllegalArgumentException.class, () -> retriever.retrieveAudioFrames(null, 0, 1));
		// Offset 10 in a 10-element buffer is expected to be refused even with size 0, and offset
		// 5 with size 6 runs one past the end.
		assertThrows(IllegalArgumentException.class, () -> retriever.retrieveAudioFrames(new short[10], 10, 0));
		assertThrows(IllegalArgumentException.class, () -> retriever.retrieveAudioFrames(new short[10], 5, 6));
	}
}
