package jp.lorletra.rms.android.client;

/**
 * @brief Retriever interface implementation for retrieving audio data like
 * microphone input transfer.
 * 
 */
public interface AudioRetriever {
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
	void prepareForRetrieval(int sampling_frequency, int num_channels,
			int bitwidth) throws Exception;

	/**
	 * @brief Close the audio stream.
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

}
