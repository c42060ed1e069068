package jp.lorletra.rms.android.client;

/**
 * @brief Retriever interface implementation for retrieving media contents (audio/video) data like
 * microphone input transfer.
 * 
 */
public interface MediaRetriever {
	/**
	 * @brief End Of File marker for the retriever interface.
	 * 
	 */
	public static final int EOF = -1;

	/**
	 * @brief Prepare for open the audio stream.
	 * 
	 * @param sampling_frequency
	 *            [in] Sampling frequency [samples/sec].
	 * @param num_channels
	 *            [in] Number of channels.
	 * @param bitwidth
	 *            [in] Number of bits per sample.
	 * @throws Exception
	 */
	void prepareForAudioRetrieval(int sampling_frequency, int num_channels,
			int bitwidth) throws Exception;

	/**
	 * @brief Prepare for open the video stream.
	 * 
	 * @param width [in] Video frame width in pixel.
	 * @param height [in] Video frame height in pixel.
	 * @param frame_rate [in] Frame rate in frame/sec.
	 * @throws Exception
	 */
	void prepareForVideoRetrieval(int width, int height, int frame_rate) throws Exception;
	
	/**
	 * @brief Close the media stream.
	 * 
	 * @throws Exception
	 */
	void closeRetrieval() throws Exception;

	/**
	 * @brief Read an audio frame from the stream.
	 * 
	 * @param data
	 *            [in, out] Output array as audio data buffer.
	 * @param offset
	 *            [in, out] Offset from head of array as output data start.
	 * @param length
	 *            [in, out] Number of samples (short unit).
	 * @return Number of outputed samples. If reading from buffer is blocking
	 *         until having any data, return positive value. If other cases,
	 *         return {@code EOF}.
	 * @throws Exception
	 */
	int retrieveAudioFrames(short[] data, int offset, int length)
			throws Exception;

	/**
	 * @brief Read a video frame from the stream.
	 * 
	 * @param data
	 *            [in, out] Output array as video data buffer.
	 * @param offset
	 *            [in, out] Offset from head of array as output data start.
	 * @param length
	 *            [in, out] Number of pixels (byte unit).
	 * @return Number of output pixels. If reading from buffer is blocking
	 *         until having any data, return positive value. If other cases,
	 *         return {@code EOF}.
	 * @throws Exception
	 */
	int retrieveVideoFrames(byte[] data, int offset, int length)
			throws Exception;

}
