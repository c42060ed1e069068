/*
 * Tests MicAudioRetriever against Robolectric's ShadowAudioRecord, whose samples come from the
 * source set by feedMicrophone. A read should return the fed level, and closing should end the
 * recorder thread. A second prepare and an unknown channel count should throw. The last buffer's
 * volume should follow the level only when its calculation is on.
 */
package ralneren.com.studyinjapan.audioretriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MicAudioRetrieverTest {

	/** Feeds the shadow microphone with a constant level. */
	public static void feedMicrophone(short level) {
		// The source is set through a static method, so it serves every later AudioRecord read,
		// including those in other test classes that call this.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, level);
				return sizeInShorts;
			}
		});
	}

	@Test
	public void deliversWhatTheMicrophoneRecords() throws Exception {
		feedMicrophone((short) 1234);
		MicAudioRetriever retriever = new MicAudioRetriever();
		retriever.prepareForRetrieval(8000, 1, 16);
		short[] buffer = new short[800];

		int n = retriever.retrieveAudioFrames(buffer, 0, buffer.length);
		// Kept before closing so the test can then check that closing ended the thread.
		Thread recorder = retriever.recorder;
		retriever.closeRetrieval();

		assertEquals(800, n);
		for (short sample : buffer) {
			assertEquals(1234, sample);
		}
		assertFalse(recorder.isAlive());
	}

	@Test
	public void refusesASecondPrepareAndUnknownChannelCounts() throws Exception {
		feedMicrophone((short) 1);
		MicAudioRetriever retriever = new MicAudioRetriever();
		assertThrows(IllegalArgumentException.class, () -> retriever.prepareForRetrieval(8000, 3, 16));

		retriever.prepareForRetrieval(8000, 1, 16);
		try {
			assertThrows(IllegalStateException.class, () -> retriever.prepareForRetrieval(8000, 1, 16));
		} finally {
			retriever.closeRetrieval();
		}
	}

	private static double volumeOf(short level, boolean volumeCalc) throws Exception {
		feedMicrophone(level);
		MicAudioRetriever retriever = new MicAudioRetriever();
		retriever.setVolumeCalc(volumeCalc);
		retriever.prepareForRetrieval(8000, 1, 16);
		try {
			retriever.retrieveAudioFrames(new short[800], 0, 800);
			return retriever.getLastBufferVolumeAvg();
		} finally {
			retriever.closeRetrieval();
		}
	}

	@Test
	public void volumeFollowsTheInputLevelWhenCalculated() throws Exception {
		// The expected volumes are not proportional to the level: 1000 gives 0.5, ten times that
		// gives 1.0, and 20000 exceeds 1.0.
		assertEquals(0.5, volumeOf((short) 1000, true), 1e-9);
		assertEquals(1.0, volumeOf((short) 10000, true), 1e-9);
		assertEquals(0.0, volumeOf((short) 10000, false), 0.0);
		assertTrue(volumeOf((short) 20000, true) > 1.0);
	}
}
