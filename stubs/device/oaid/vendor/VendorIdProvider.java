package device.oaid.vendor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for a vendor's id content provider on a device (getOaid's vendors 7, 8 and 10): query
 * gives one row whose column "value" holds the OAID that it is given, and call("getOAID") a Bundle
 * with its result code and the OAID as "id". It stores nothing.
 */
public final class VendorIdProvider extends ContentProvider {

	public String oaid;
	public int code;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
		cursor.addRow(new Object[]{oaid});
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"getOAID".equals(method)) {
			return super.call(method, arg, extras);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("code", code);
		bundle.putString("id", oaid);
		return bundle;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
