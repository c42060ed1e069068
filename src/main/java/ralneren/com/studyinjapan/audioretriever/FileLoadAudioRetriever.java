/*
 * Serves 16-bit samples from a WAV source. The file-name constructor loads all samples into data
 * through Wav, and doRetrieve copies from that array using a cursor that persists between calls.
 * The stream constructor keeps the stream, and doRetrieve then decodes little-endian byte pairs
 * from it on each call. checkAudioFileType maps a name's suffix to the type code that the
 * constructors expect; the prepare and close hooks do nothing.
 */
package ralneren.com.studyinjapan.audioretriever;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.InputStream;

import ralneren.com.studyinjapan.util.CommonUtil;
import ralneren.com.studyinjapan.util.Wav;

public class FileLoadAudioRetriever extends AbstractAudioRetriever {
	private int cursor = 0;
	private InputStream stream;
	private short[] data;
	private String fileName;
	
	/**
	 * The match on "wav" ignores case, so "a.WAV" gives FILE_TYPE_WAV; any other suffix gives
	 * FILE_TYPE_UNKNOWN.
	 */
	public static int checkAudioFileType(String fileName) {
		if (fileName == null) {
			throw new NullPointerException();
		}
		String suffix = CommonUtil.getSuffix(fileName);
		if ("wav".equalsIgnoreCase(suffix)) {
			return FILE_TYPE_WAV;
		}
		return FILE_TYPE_UNKNOWN;
	}

	public static final int FILE_TYPE_UNKNOWN = -1;
	public static final int FILE_TYPE_WAV = 1;
	
	public FileLoadAudioRetriever(int type, String fileName) throws IOException {
		if (type == FILE_TYPE_WAV) {
			this.fileName = fileName;
			Wav wav = new Wav(fileName);
			// Only the decoded sample array is kept; each doRetrieve call copies from it.
			data = wav.data;
		} else {
			throw new UnsupportedOperationException("filetype:" + type);
		}
	}

	public FileLoadAudioRetriever(int type, InputStream audioInputStream) throws IOException {
		if (type == FILE_TYPE_WAV) {
			stream = audioInputStream;
			Wav wav = new Wav(audioInputStream);
		} else {
			throw new UnsupportedOperationException("filetype:" + type);
		}
	}
	@Override
	public void prepareForRetrieval(int sampleRate, int channelCount, int encodingBit) throws Exception {
	}
	
	public void closeRetrieval() throws Exception {
	}

	@Override
	protected int doRetrieve(short[] buffer, int offset, int length) throws Exception {
		int readLen;
		if (data != null) {
			int oldcurs = cursor;
			for (int i = offset; i < offset + length; ++i) {
				if (cursor >= data.length) {
					// If the data ends partway through, the call returns the count copied. Once
					// nothing is left it returns AudioRecord.ERROR: with 100 samples, cursor 90
					// and length 20, the call returns 10 and the next call returns ERROR.
					return cursor > oldcurs ? cursor - oldcurs : AudioRecord.ERROR;
				}
				buffer[i] = data[cursor++];
			}
			return cursor - oldcurs;
		}
		if (stream != null) {
			// Two bytes per requested sample; a single read may fill less than this.
			byte[] byteBuf = new byte[length * 2];
			readLen = stream.read(byteBuf);

			if (readLen != -1) {
				// The integer division below drops a trailing odd byte, so 7 bytes give 3 samples
				// and that byte is not read again.
				if (readLen % 2 == 1) {
					trace("orphan octec read: ignored");
				}
				readLen /= 2;
				for (int i = 0; i < readLen; ++i) {
					final byte b1 = byteBuf[i * 2];
					final byte b2 = byteBuf[i * 2 + 1];
					// Little-endian order: b1 is the low byte and b2 the high byte, masked to stop
					// sign extension. For example 0x34 and 0x12 give 0x1234.
					buffer[offset + i] = (short) ((b1 & 0xff) | ((b2 & 0xff) << 8));
				}
			}
			// At end of stream read returns -1, and that value is returned unchanged.
			return readLen;
		}
		throw new IllegalStateException("not initialized");
	}
}
