package jp.lorletra.rms.android.client;

/**
 * @brief Container for search result.
 * 
 */
public interface SearchResult {
	/**
	 * @brief Get channel name of the result.
	 * 
	 * @return Channel name appeared at the result.
	 */
	String getChannelName();

	/**
	 * @brief Get timestamp of query audio segment for the result.
	 * 
	 * @return Relative timestamp of query audio segment for the result.
	 */
	SearchTimestamp getQueryTimestamp();

	/**
	 * @brief Get timestamp of channel audio segment for the result.
	 * 
	 * @return Absolute timestamp of channel audio segment for the result.
	 */
	SearchTimestamp getChannelTimestamp();

	/**
	 * @brief Get length of the result in millisecond.
	 * 
	 * @return Valid knowledge only from metadata, simply based on the number of
	 *         matched feature vectors. Ranging from 1~256.
	 */
	long getLength();

	/**
	 * @brief Get metadata of specified field for the result.
	 * 
	 * @param field
	 *            [in] Key of metadata field. This is just a correspondence
	 *            between field name in source metadata file and key name to
	 *            refer in the system.
	 * @return Metadata of specified field for the result.
	 */
	String getMetadataField(String field);

	/**
	 * @brief Get a score for ranking the result.
	 * 
	 * @return Score for ranking the result. The scale and range are depending
	 *         on actual algorithm. To distinguish accuracy, it should have at
	 *         least hundreds magnitude of bit.
	 */
	double getScore();

	/**
	 * @brief Get implementation specific information.
	 * 
	 * @return Implementation specific information.
	 */
	String getTag();
}
