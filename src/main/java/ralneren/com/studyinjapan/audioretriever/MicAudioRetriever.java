/*
 * Records from the microphone into a ring buffer of BUFFER_LENGTH samples; a background thread
 * fills it and doRetrieve drains it. prepareForRetrieval opens an AudioRecord through initialize,
 * starts recording and starts the writer thread. closeRetrieval sets stopRecording and joins the
 * thread, whose finally stops and releases the device. readPoint and writePoint are moved through
 * helper methods that lock buffer. When the ring has no room, the writer reads a block into dummy
 * to discard it and sleeps with a growing backoff. prepareForRetrieval throws while holdDevice is
 * set, so closeRetrieval must come between sessions.
 */
package ralneren.com.studyinjapan.audioretriever;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

public class MicAudioRetriever extends AbstractAudioRetriever {
	public final static int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	public final static int DEFAULT_SAMPLE_RATE_IN_HZ = 44100;
	public final static int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	public final static int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	static final int BLOCK_TIME_MS = 20;
	static final int BLOCK_LENGTH = 8820;
	static final int BUFFER_LENGTH = BLOCK_LENGTH * 10;
	static final int TRY_MAX = 50;
	
	private AudioRecord record = null;
	private boolean stopRecording;
	boolean holdDevice = false;
	short[] buffer = new short[BUFFER_LENGTH]; // 2s buffer
	int readPoint = 0, writePoint = 0;
	Thread recorder = null;
	short[] dummy = new short[BLOCK_LENGTH];
	int backoff = 0;
	
	/**
	 * return readable length
	 */
	int availableForRead() {
		int r = 0;
		synchronized (buffer) {
			// Counts only the contiguous stretch. With rp 100 and wp 500 this gives 399; with rp
			// 88000 and wp 100 it gives 88200 - 88000 = 200, up to the array's end. Equal pointers
			// give 0.
			if (readPoint < writePoint) {
				r = writePoint - 1 - readPoint;
			} else if (readPoint == writePoint) {
				r = writePoint - readPoint;
			} else if (readPoint < writePoint + BUFFER_LENGTH) {
				r = BUFFER_LENGTH - readPoint;
			}
		}
		return r;
	}

	/**
	 * return available length. write to buffer[writePoint, writePoint+return - 1]
	 */
	int availableForWrite() {
		int w = 0;
		synchronized (buffer) {
			// One slot is kept free so that a full ring never makes writePoint equal readPoint,
			// which would read as empty. With rp 0 and wp 0 the room is 88199; with rp > 0 the
			// room runs only to the array's end.
			if (readPoint <= writePoint) {
				if (readPoint == 0) {
					w = readPoint + BUFFER_LENGTH - 1 - writePoint;
				} else {
					w = BUFFER_LENGTH - writePoint;
				}
			} else if (readPoint < writePoint + BUFFER_LENGTH) {
				w = readPoint - 1 - writePoint;
			}
		}
		return w;
	}

	/**
	 * @param length - read length
	 */
	void hasRead(int length) {
		synchronized (buffer) {
			readPoint += length;
			// Wraps to the array start, so 88000 + 200 gives 0.
			readPoint %= BUFFER_LENGTH;
		}
	}

	/**
	 * @param length - written length
	 */
	void hasWritten(int length) {
		synchronized (buffer) {
			writePoint += length;
			writePoint %= BUFFER_LENGTH;
		}
	}

	/**
	 * make buffer empty
	 */
	void clear() {
		synchronized (buffer) {
			readPoint = writePoint;
		}
	}
	
	@Override
	protected int doRetrieve(short[] buffer, int offset, int length) throws Exception {
		int r = 0;
		
		// Polls up to TRY_MAX times, 20 ms apart, so it waits about one second at most. It then
		// returns whatever contiguous data exists, which may be fewer samples than length or even
		// 0.
		for (int i = 0; i < TRY_MAX; ++i) {
			r = availableForRead();
			if (length <= r)
				break;
			Thread.sleep(BLOCK_TIME_MS);
		}
		if (length < r)
			r = length;
		// availableForRead never counts past the array's end, so this copy never needs to wrap.
		System.arraycopy(this.buffer, readPoint, buffer, offset, r);
		hasRead(r);

		return r;
	}
	
	void initialize(int sampleRate, int channelCount, int encodingBit) {
		int channelConfig;
		switch (channelCount) {
		case 1:
			channelConfig = AudioFormat.CHANNEL_IN_MONO;
			break;
		case 2:
			channelConfig = AudioFormat.CHANNEL_IN_STEREO;
			break;
		default:
			throw new IllegalArgumentException("unsupported channel configuration");
		}
		
		// The sample format is fixed at DEFAULT_AUDIO_FORMAT.
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, DEFAULT_AUDIO_FORMAT);
		int bufferSizeInBytes = minBufferSize;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			// grow in steps of minBufferSize until it exceeds ten times the sample rate
			final int expBufSize = sampleRate * 10;
			// If getMinBufferSize returned 3584 at 44100 Hz, the loop stops at 124 * 3584 =
			// 444416, the first multiple above 441000.
			while (bufferSizeInBytes <= expBufSize) {
				bufferSizeInBytes += minBufferSize;
			}
		}
		// The doubling and halving cancel, so the grown byte count, for example 444416, is what
		// AudioRecord receives.
		bufferSizeInBytes *= 2;
		int bufferSizeInSample = bufferSizeInBytes / 2;
		record = new AudioRecord(DEFAULT_AUDIO_SOURCE, sampleRate, channelConfig, DEFAULT_AUDIO_FORMAT, bufferSizeInSample);
		int state = record.getState();
		if (state == AudioRecord.STATE_UNINITIALIZED) {
			trace("mic " + "STATE_UNINITIALIZED " + Thread.currentThread().getName());
			throw new RuntimeException("Failed to open MIC device");
		}
		// Set only after the device opens; prepareForRetrieval and closeRetrieval both check it.
		holdDevice = true;
	}

	@Override
	public void prepareForRetrieval(int sampleRate, int channelCount, int encodingBit) throws Exception {
		trace("mic " + "prepareForRetrieval1 " + Thread.currentThread().getName());
		if (holdDevice) {
			throw new IllegalStateException("AudioRetriever is already active");
		}
		initialize(sampleRate, channelCount, encodingBit);
		try {
			record.startRecording();
			if (recorder != null) {
				throw new IllegalStateException("AudioRetriever thread is already running");
			}
			recorder = new Thread() {
				@Override
				public void run() {
					trace("start");
					try {
						int w;
						while (stopRecording == false) {
							trace("rp=" + readPoint + ", wp=" + writePoint);
							// Each consecutive full round adds 20 ms to the sleep (20, 40, 60...),
							// and each round with room takes 20 ms off again.
							if ((w = availableForWrite()) == 0) {
								try {
									w = record.read(dummy, 0, BLOCK_LENGTH);
									backoff += BLOCK_TIME_MS;
									Log.w(getClass().getSimpleName(), "buffer exhaustion: drop=" + w + "f, delay=" + backoff + "ms");
									Thread.sleep(backoff);
								} catch (InterruptedException e) {
									e.printStackTrace();
									Log.e(getClass().getSimpleName(), "exception occurred in Thread#sleep()");
								}
								continue;
							}
							if (backoff > 0)
								backoff -= BLOCK_TIME_MS;
							// At most BLOCK_LENGTH (8820 samples) per read, and never more than
							// the contiguous room at writePoint.
							if (BLOCK_LENGTH < w)
								w = BLOCK_LENGTH;
							w = record.read(buffer, writePoint, w);
							// Either error code ends the loop, and the finally then stops and
							// releases the device.
							switch (w) {
							case AudioRecord.ERROR_INVALID_OPERATION:
								trace("AudioRecord isn't initialized properly");
								stopRecording = true;
								break;
							case AudioRecord.ERROR_BAD_VALUE:
								trace("parameter problem in AudioRecord#read(" + writePoint + "," + BLOCK_LENGTH + ")");
								stopRecording = true;
								break;
							default:
								hasWritten(w);
								break;
							}
						}
					} finally {
						record.stop();
						record.release();
						trace("finish");
					}
				}
			};
			// The flag is reset and the ring emptied before start, so samples from an earlier
			// session are not served.
			stopRecording = false;
			clear();
			recorder.start();
		} catch (Exception e) {
			// Releases the device when starting fails, then rethrows.
			record.release();

			trace("mic " + "prepareForRetrieval on exception " + Thread.currentThread().getName());
			throw e;
		}
	}

	@Override
	public void closeRetrieval() throws Exception {
		if (holdDevice) {
			stopRecording = true;
			try {
				// The thread sees stopRecording at its next loop check; join waits until it has
				// also released the device.
				recorder.join();
			} finally {
				recorder = null;
				holdDevice = false;
				trace("mic " + "closeRetrieval " + Thread.currentThread().getName());
			}
		}
	}
	
}
