package ralneren.com.studyinjapan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WavTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheHeaderAndTheSamples() throws Exception {
		short[] samples = WavFiles.noise(2, 100);
		File file = WavFiles.write(folder.newFile("a.wav"), 8000, samples);

		Wav wav = new Wav(file.getPath());

		assertEquals(1, wav.format_id);
		assertTrue(wav.is_mono);
		assertEquals(8000, wav.sampling_rate);
		// Bytes per second: 8000 samples times 2 bytes.
		assertEquals(16000, wav.data_speed);
		assertEquals(2, wav.block_size);
		assertEquals(16, wav.bit_per_sample);
		// -1 because the 16-byte fmt chunk carries no extension.
		assertEquals(-1, wav.size_of_extended);
		assertEquals(200, wav.size_of_data);
		// 236 is the RIFF size field, 36 + 200. The file itself is 8 bytes longer.
		assertEquals(236, wav.file_size);
		assertArrayEquals(samples, wav.data);
	}

	@Test
	public void skipsTheChunksBeforeTheDataChunk() throws Exception {
		short[] samples = WavFiles.noise(3, 100);
		byte[] wav = WavFiles.toWav(8000, samples);
		// an odd-sized LIST chunk, padded to an even length, between 'fmt ' and 'data'
		byte[] list = { 'L', 'I', 'S', 'T', 5, 0, 0, 0, 'I', 'N', 'F', 'O', 'x', 0 };
		File file = folder.newFile("list.wav");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The data chunk starts at byte 36: the 12-byte RIFF header plus the 8-byte header and
			// 16-byte body of fmt.
			out.write(wav, 0, 36);
			out.write(list);
			out.write(wav, 36, wav.length - 36);
		}

		// The RIFF size in the header still leaves out the 14 bytes of the LIST chunk.
		Wav read = new Wav(file.getPath());

		assertEquals(200, read.size_of_data);
		assertArrayEquals(samples, read.data);
	}

	@Test
	public void refusesAStreamThatIsNotRiff() {
		assertThrows(IllegalStateException.class, () -> new Wav(new ByteArrayInputStream("RIFX....WAVE".getBytes())));
	}

	@Test
	public void convertsSamplesToLittleEndianBytesAndBack() {
		short[] samples = { 0x1234, -2, Short.MIN_VALUE };
		byte[] bytes = Wav.shortArrayToByteArray(samples);

		// Little-endian, low byte first: -2 is 0xfffe and Short.MIN_VALUE is 0x8000.
		assertArrayEquals(new byte[] { 0x34, 0x12, (byte) 0xfe, (byte) 0xff, 0x00, (byte) 0x80 }, bytes);
		assertArrayEquals(samples, Wav.byteArrayToShortArray(bytes));
		// Offset 1 and count 1 convert only the second sample.
		assertArrayEquals(new byte[] { (byte) 0xfe, (byte) 0xff }, Wav.shortArrayToByteArray(samples, 1, 1));
	}
}
