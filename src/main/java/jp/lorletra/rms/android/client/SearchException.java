package jp.lorletra.rms.android.client;

/**
 * @brief Adaptor class to catch SearchException from Java.
 * 
 */
public class SearchException extends Exception {
	private static final long serialVersionUID = 7782239119086049662L;

	/**
	 * The 0 * 10000 term adds nothing, so the bases are 10000, 20000, 40000 and 90000. Each base
	 * owns the 10000 codes above it, so a code's range shows which base it came from.
	 */
	public static final int ERROR_CODE_RMS_BASE = (0 * 10000) + 10000;
	public static final int ERROR_CODE_RMSRS_BASE = (0 * 10000) + 20000;
	public static final int ERROR_CODE_LIB_BASE = (0 * 10000) + 40000;
	public static final int ERROR_CODE_APP_BASE = (0 * 10000) + 90000;

	/**
	 * Library codes are the LIB base plus an offset, e.g. ERROR_CODE_CAUGHT_EXCEPTION is 40000 + 3
	 * = 40003. Offsets 1 to 9 are each used once, so a new library code needs offset 10 or more to
	 * stay distinct.
	 */
	public static final int ERROR_CODE_CAUGHT_EXCEPTION = ERROR_CODE_LIB_BASE + 3;
	public static final int ERROR_CODE_NOT_DEFINED = ERROR_CODE_LIB_BASE + 2;
	public static final int ERROR_CODE_UNEXPECTED_VALUE = ERROR_CODE_LIB_BASE + 1;

	public static final int ERROR_CODE_FAILED_TO_PARSE = ERROR_CODE_LIB_BASE + 4;
	public static final int ERROR_CODE_FAILED_TO_READ = ERROR_CODE_LIB_BASE + 5;
	public static final int ERROR_CODE_TOO_MANY = ERROR_CODE_LIB_BASE + 6;
	public static final int ERROR_CODE_TOO_FEW = ERROR_CODE_LIB_BASE + 7;
	public static final int ERROR_CODE_INVALID_STATE = ERROR_CODE_LIB_BASE + 8;
	public static final int ERROR_CODE_SYSTEM = ERROR_CODE_LIB_BASE + 9;

	/**
	 * An error code specific to this exception.
	 */
	protected int code;

	/**
	 * Defines a tag to specify against exception class naming without
	 * overwriting method. The tag is generally used as string like
	 * "ClassName.MethodName()".
	 */
	protected String tag;

	/**
	 * Initialize exception.
	 * 
	 * @param code
	 * @param message
	 * @param cause
	 */
	public SearchException(int code, String tag, String message, Throwable cause) {
		// The cause may be null. The code and tag are stored as given, with no range or null
		// check.
		super(message, cause);
		this.code = code;
		this.tag = tag;
	}

	/**
	 * Initialize exception.
	 * 
	 * @param code
	 * @param message
	 */
	public SearchException(int code, String tag, String message) {
		super(message);
		this.code = code;
		this.tag = tag;
	}

	/**
	 * Get an error code specific to this exception.
	 * 
	 * @return an error code specific to this exception.
	 */
	public int getErrorCode() {
		return code;
	}

	/**
	 * Get a tag associated to this exception.
	 * 
	 * @return a tag associated to this exception.
	 */
	public String getTag() {
		return tag;
	}
}
