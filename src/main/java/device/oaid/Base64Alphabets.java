package device.oaid;

public final class Base64Alphabets {

	/**
	 * The 64 characters of RFC 4648's standard alphabet, in the order of their 6-bit values.
	 */
	public static final char[] standardAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * The URL- and filename-safe alphabet: '-' and '_' stand in place of '+' and '/'.
	 */
	public static final char[] urlSafeAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

}
