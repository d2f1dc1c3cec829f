package device.oaid;

public final class StringUtils {

	/**
	 * The message followed by the index, as "Input byte array has incorrect ending byte at 4".
	 */
	public static String withIndex(int index, String message) {
		return message + index;
	}

}
