package device.oaid.vendor;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for a vendor's bound id service on a device (getOaid's vendors 2, 3, 5, 6, 9 and 12).
 * It enforces the interface token that the branch writes, refusing any other as the real service's
 * end would, and answers the branch's transaction code with no exception and the OAID that it is
 * given. A string sent after the token (Coolpad's caller package) is kept in argument.
 */
public final class VendorIdService extends Binder {

	public final String token;
	public final int code;
	public final String oaid;
	public String argument;

	public VendorIdService(String token, int code, String oaid) {
		this.token = token;
		this.code = code;
		this.oaid = oaid;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != this.code) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(token);
		if (data.dataAvail() > 0) {
			argument = data.readString();
		}
		reply.writeNoException();
		reply.writeString(oaid);
		return true;
	}

}
