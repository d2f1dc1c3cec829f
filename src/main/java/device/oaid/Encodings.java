package device.oaid;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Encodings {

	/**
	 * The charset that readStream decodes a reply with.
	 */
	public static final Charset charset = StandardCharsets.UTF_8;

}
