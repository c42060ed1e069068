/*
 * Base class for audio sources. retrieveAudioFrames checks the target range and delegates the fill
 * to a subclass's doRetrieve. It turns the two AudioRecord error codes into exceptions and, while
 * isVolumeCalc is set, updates a smoothed level from the samples just returned. Callers read that
 * level through getLastBufferVolumeAvg.
 */
package ralneren.com.studyinjapan.audioretriever;

import android.media.AudioRecord;
import android.util.Log;

import jp.lorletra.rms.android.client.AudioRetriever;

public abstract class AbstractAudioRetriever implements AudioRetriever {
	final static boolean TRACE_PRINT = false;
	void trace(String string) {
		if (TRACE_PRINT)
			log(string);
	}

	private static final double SMOOTHING_FACTOR = 0.3;
	private static final int SKIP = 445;
	
	protected boolean isVolumeCalc = false;
	protected double lastBufferVolumeAvg;
	
	public AbstractAudioRetriever() {
		trace(this + ": created");
	}

	protected void finalize() throws Throwable {
		trace(this + ": disposed");
		super.finalize();
	}
	
	/**
	 * An offset equal to buffer.length fails even when length is 0, so with buffer.length 10,
	 * offset 10 and length 0 the call throws.
	 */
	private static void checkParameter(short[] buffer, int offset, int length) {
		if (buffer == null) {
			throw new IllegalArgumentException("buffer must not be null");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("offset must be non-negative. " + offset);
		}
		if (length < 0) {
			throw new IllegalArgumentException("length must be non-negative. " + length);
		}
		if (buffer.length <= offset) {
			throw new IllegalArgumentException("offset is over buffer.length. " + "buffer.length:" + buffer.length + " offset:" + offset);
		}
		if (buffer.length < offset + length) {
			throw new IllegalArgumentException("offset + length is over buffer.length. " + "buffer.length:" + buffer.length + " offset:" + offset + " length:" + length);
		}
	}

	abstract protected int doRetrieve(short buffer[], int offset, int length) throws Exception;

	@Override
	public int retrieveAudioFrames(short[] buffer, int offset, int length) throws Exception {
		trace("offset=" + offset + ", length=" + length);
		checkParameter(buffer, offset, length);
		int ret = doRetrieve(buffer, offset, length);
		// Other negative results are passed back to the caller unchanged, and calcVolume skips
		// them because it returns on length <= 0.
		if (ret == AudioRecord.ERROR_INVALID_OPERATION) {
			throw new IllegalStateException("AudioRecord.ERROR_INVALID_OPERATION");
		} else if (ret == AudioRecord.ERROR_BAD_VALUE) {
			throw new IllegalStateException("AudioRecord.ERROR_BAD_VALUE");
		}
		if (isVolumeCalc) {
			// Uses ret, the count actually filled, rather than the requested length.
			calcVolume(buffer, offset, ret);
		}
		return ret;
	}


	
	
	protected void calcVolume(short[] buffer, int offset, int length) {
		if (length <= 0)
			return;

		// integer mean of the squares of every SKIP-th sample
		long meanSquare = 0;
		int r = 0;
		// Only every SKIP-th sample is squared: with length 1000 the indexes are 0, 445 and 890,
		// so r is 3 and r is never 0 here.
		for (int i = 0 ; i < length ; i += SKIP) {
			long d = buffer[offset + i];
			meanSquare += d * d;
			r++;
		}
		meanSquare /= r;
		// If every sampled value is 0, the log of 0 makes dB negative infinity.
		double rmsV1 = Math.sqrt(meanSquare);
		// For example, an RMS of 1000 gives 10 * 3 = 30, minus 20 is 10, and divided by 20 is 0.5.
		double dB = (10.0 * Math.log(rmsV1) / Math.log(10) - 20.0) / 20.0;

		// A rise is taken at once, while a fall is smoothed: with an old value of 0.5 and a dB of
		// 0.1, the result is 0.03 + 0.35 = 0.38.
		if (dB < lastBufferVolumeAvg)
			lastBufferVolumeAvg = SMOOTHING_FACTOR * dB + (1.0 - SMOOTHING_FACTOR) * lastBufferVolumeAvg;
		else
			lastBufferVolumeAvg = dB;
		
		trace("lastBufferVolumeAvg:" + lastBufferVolumeAvg + " (" + r + ")");
	}
	
	public boolean isVolumeCalc() {
		return isVolumeCalc;
	}
	public void setVolumeCalc(boolean isVolumeCalc) {
		this.isVolumeCalc = isVolumeCalc;
	}
	public double getLastBufferVolumeAvg() {
		return lastBufferVolumeAvg;
	}

	protected void log(Object object) {
		Log.i(getClass().getSimpleName(), "" + object);
	}
}
