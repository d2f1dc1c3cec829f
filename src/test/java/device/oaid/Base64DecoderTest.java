/*
 * Checks the two shared Base64Decoder instances. It covers padded and unpadded text, the empty
 * string, and the last two characters of each alphabet. It also checks the
 * IllegalArgumentException message that each kind of bad input gets.
 */
package device.oaid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64DecoderTest {

	@Test
	public void decodesPaddedUnpaddedAndUrlSafeText() {
		assertArrayEquals("AB".getBytes(StandardCharsets.US_ASCII), Base64Decoder.standardDecoder.decode("QUI="));
		assertArrayEquals("AB".getBytes(StandardCharsets.US_ASCII), Base64Decoder.standardDecoder.decode("QUI"));
		assertArrayEquals("ABCD".getBytes(StandardCharsets.US_ASCII), Base64Decoder.standardDecoder.decode("QUJDRA=="));
		assertArrayEquals(new byte[0], Base64Decoder.standardDecoder.decode(""));
		// '+' is 62, '/' is 63 and '8' is 60, so the bits 111110 111111 111100 make 0xfb, 0xff,
		// with two spare zero bits dropped. The URL-safe decoder gets the same bytes from '-' and
		// '_' with no padding.
		assertArrayEquals(new byte[]{(byte) 0xfb, (byte) 0xff}, Base64Decoder.standardDecoder.decode("+/8="));
		assertArrayEquals(new byte[]{(byte) 0xfb, (byte) 0xff}, Base64Decoder.urlSafeDecoder.decode("-_8"));
	}

	@Test
	public void refusesBadInputWithItsMessage() {
		// The hex in the message is the refused character's code: 2d for '-' and 2b for '+'.
		assertRefused(Base64Decoder.standardDecoder, "-_8=", "Illegal base64 character 2d");
		assertRefused(Base64Decoder.urlSafeDecoder, "+/8=", "Illegal base64 character 2b");
		assertRefused(Base64Decoder.standardDecoder, "Q", "Input byte[] should at least have 2 bytes for base64 bytes");
		assertRefused(Base64Decoder.standardDecoder, "QQ=A", "Input byte array has wrong 4-byte ending unit");
		assertRefused(Base64Decoder.standardDecoder, "QUJD=", "Input byte array has wrong 4-byte ending unit");
		assertRefused(Base64Decoder.standardDecoder, "QUJDR", "Last unit does not have enough valid bits");
		// The index counts from 0, so 4 is the 'A' that follows the padded unit.
		assertRefused(Base64Decoder.standardDecoder, "QUI=A", "Input byte array has incorrect ending byte at 4");
	}

	private static void assertRefused(Base64Decoder decoder, String text, String message) {
		assertEquals(message, assertThrows(IllegalArgumentException.class, () -> decoder.decode(text)).getMessage());
	}

}
