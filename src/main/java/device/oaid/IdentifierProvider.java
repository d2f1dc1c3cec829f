package device.oaid;

import android.content.Context;

public interface IdentifierProvider {

	/**
	 * The device's OAID, or null when it can't be read.
	 */
	String getOaid(Context context);

}
