/*
 * Decodes Base64 text into bytes, using one of two 256-entry lookup tables chosen by the
 * instance's urlSafe flag. decode first sizes the output from the input length and the trailing
 * '=' count. It then packs each run of four 6-bit values into a 24-bit buffer, emits three bytes
 * per run, handles a final partial unit, and trims the array if fewer bytes were written than
 * estimated.
 */
package device.oaid;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class Base64Decoder {

	/**
	 * Maps every byte value to its 6-bit digit; -1 marks bytes outside the alphabet and -2 marks
	 * the '=' padding character.
	 */
	public static final int[] standardDecodeTable = new int[256];

	static {
		Arrays.fill(standardDecodeTable, -1);
		for (int i = 0; i < 64; i++) {
			standardDecodeTable[Base64Alphabets.standardAlphabet[i]] = i;
		}
		standardDecodeTable['='] = -2; // padding
	}

	public static final int[] urlSafeDecodeTable = new int[256];

	static {
		Arrays.fill(urlSafeDecodeTable, -1);
		for (int i = 0; i < 64; i++) {
			urlSafeDecodeTable[Base64Alphabets.urlSafeAlphabet[i]] = i;
		}
		urlSafeDecodeTable['='] = -2; // padding
	}

	public final boolean urlSafe;

	public Base64Decoder(boolean urlSafe) {
		this.urlSafe = urlSafe;
	}

	public static final Base64Decoder standardDecoder = new Base64Decoder(false);
	public static final Base64Decoder urlSafeDecoder = new Base64Decoder(true);

	public byte[] decode(String string) {
		byte[] bs = string.getBytes(Charset.defaultCharset());
		int outLen;
		if (bs.length == 0) {
			outLen = 0;
		} else {
			if (bs.length < 2)
				throw new IllegalArgumentException("Input byte[] should at least have 2 bytes for base64 bytes");
			int pad = 0;
			if (bs[bs.length - 1] == '=') {
				pad++;
				if (bs[bs.length - 2] == '=') {
					pad++;
				}
			}
			if (pad == 0) {
				// For unpadded input, the missing characters are inferred from the length: 6
				// characters give (4 - 6 % 4) % 4 = 2, so outLen = 3 * ((6 + 3) / 4) - 2 = 4
				// bytes.
				pad = (4 - (bs.length % 4)) % 4;
			}
			outLen = (3 * ((bs.length + 3) / 4)) - pad;
		}
		byte[] out = new byte[outLen];
		int len = bs.length;
		int[] table = urlSafe ? urlSafeDecodeTable : standardDecodeTable;
		int shift = 18;
		int buf = 0;
		int index = 0;
		int j = 0;
		while (j < len) {
			int base64_char = table[bs[j++] & 0xff];
			if (base64_char < 0) {
				if (base64_char == -2) { // padding
					// A '=' after two digits (shift 6) must be followed by a second '='. A '='
					// after three digits (shift 0) ends the unit by itself, and a '=' at the start
					// of a unit (shift 18) is rejected.
					if (shift == 6 && (j == len || bs[j++] != '=')) {
						throw new IllegalArgumentException("Input byte array has wrong 4-byte ending unit");
					}
					if (shift == 18) {
						throw new IllegalArgumentException("Input byte array has wrong 4-byte ending unit");
					}
					break;
				}
				throw new IllegalArgumentException("Illegal base64 character " + Integer.toString(bs[j - 1], 16));
			}
			buf |= base64_char << shift;
			shift -= 6;
			if (shift < 0) {
				out[index++] = (byte) (buf >> 16); // byte 1
				out[index++] = (byte) (buf >> 8);  // byte 2
				out[index++] = (byte) buf;         // byte 3
				shift = 18;
				buf = 0;
			}
		}
		// Shift 6 means two digits (12 bits) are pending, which give one byte; shift 0 means three
		// digits, which give two bytes; shift 12 means a lone digit, which is too few bits for a
		// byte.
		if (shift == 6) {
			out[index++] = (byte) (buf >> 16); // byte 1
		} else if (shift == 0) {
			out[index++] = (byte) (buf >> 16); // byte 1
			out[index++] = (byte) (buf >> 8);  // byte 2
		} else if (shift == 12) {
			throw new IllegalArgumentException("Last unit does not have enough valid bits");
		}
		// Reached when padding broke the loop early; any bytes left after the padding make the
		// input invalid.
		if (j < len) {
			throw new IllegalArgumentException(StringUtils.withIndex(j, "Input byte array has incorrect ending byte at "));
		}
		if (index == outLen) {
			return out;
		} else {
			return Arrays.copyOf(out, index);
		}
	}

}
