/*
 * Extends the microphone source by writing each chunk returned by doRetrieve to a raw PCM file in
 * filePathDir. A new time-stamped file is started once fileRenameIntervalSec has passed since the
 * last file was created. prepareForRetrieval opens the first file before starting recording, and
 * closeRetrieval stops recording before closing the current file.
 */
package ralneren.com.studyinjapan.audioretriever;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import ralneren.com.studyinjapan.util.Wav;

public class MicAudioRetrieverWithFileSaving extends MicAudioRetriever {
	public static final String DEFAULT_SAVE_FILE_NAME_PREFIX = "rmstmp";
	public static final String SAVE_FILE_NAME_TEMPLATE = "$PREFIX_$TIME.pcm";
	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	public final String fileNamePrefix;
	private int fileRenameIntervalSec;
	private long lastFileCreatedTimeInMillis;
	private OutputStream outputStream;
	
	private String filePathDir;
	
	private String getFileName() {
		String prefix = fileNamePrefix != null ? fileNamePrefix : DEFAULT_SAVE_FILE_NAME_PREFIX;
		String time = FORMAT.format(new Date());
		// "$PREFIX" is replaced before "$TIME". With a null prefix the name is rmstmp, an
		// underscore, the formatted time, and .pcm.
		return SAVE_FILE_NAME_TEMPLATE.replace("$PREFIX", prefix).replace("$TIME", time);
	}
	
	public MicAudioRetrieverWithFileSaving(int fileRenameIntervalSec, String filePathDir) {
		this(null, fileRenameIntervalSec, filePathDir);
	}

	public MicAudioRetrieverWithFileSaving(String fileNamePrefix, int fileRenameIntervalSec, String filePathDir) {
		super(); 
		if (fileRenameIntervalSec < 0) {
			throw new IllegalArgumentException("fileRenameIntervalSec must be non-negative.:" + fileRenameIntervalSec);
		}
		this.fileNamePrefix = fileNamePrefix;
		this.fileRenameIntervalSec = fileRenameIntervalSec;
		this.filePathDir = filePathDir;
	}
	
	private void openFile(String fileName) throws FileNotFoundException {
		File f = new File(filePathDir + "/" + fileName);
		// The creation time is set only when the file is new. A name that already exists is
		// truncated by FileOutputStream without resetting the timer.
		if (!f.exists()) {
			try {
				lastFileCreatedTimeInMillis = System.currentTimeMillis();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		outputStream = new BufferedOutputStream(new FileOutputStream(f));
	}
	private void closeFile() {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Set to null so that a second closeFile does nothing.
		outputStream = null;
	}
	@Override
	protected int doRetrieve(short[] buffer, int offset, int length) throws Exception {
		int ret = super.doRetrieve(buffer, offset, length);
		byte[] bbuf = Wav.shortArrayToByteArray(buffer, offset, ret);
		final long now = System.currentTimeMillis();
		// The interval is in milliseconds, so 60 seconds gives 60000. An interval of 0 starts a
		// new file on every call made at least 1 ms after the last creation.
		if (now - lastFileCreatedTimeInMillis > fileRenameIntervalSec * 1000) {
			closeFile();
			openFile(getFileName());
		}
		// Written after any rotation, so the chunk goes into the new file.
		outputStream.write(bbuf);
		return ret;
	}
	@Override
	public void prepareForRetrieval(int sampleRate, int channelCount, int encodingBit) throws Exception {
		// The file is opened before recording starts, so the first doRetrieve call always has a
		// stream.
		openFile(getFileName());
		super.prepareForRetrieval(sampleRate, channelCount, encodingBit);
	}
	@Override
	public void closeRetrieval() throws Exception {
		// The recorder thread is stopped first, and only then is the current file closed.
		super.closeRetrieval();
		closeFile();
	}
}
