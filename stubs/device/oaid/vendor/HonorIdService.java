package device.oaid.vendor;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for Honor's id service on a device (getOaid's vendor 4), in the layout that
 * device.oaid.OaidServiceStub states: it reads the callback's binder from the request and calls it
 * back with the OAID that it is given.
 */
public final class HonorIdService extends Binder {

	public final String oaid;

	public HonorIdService(String oaid) {
		this.oaid = oaid;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != IBinder.FIRST_CALL_TRANSACTION) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
		IBinder callback = data.readStrongBinder();
		Parcel answer = Parcel.obtain();
		try {
			answer.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDCallBack");
			answer.writeString(oaid);
			callback.transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, IBinder.FLAG_ONEWAY);
		} finally {
			answer.recycle();
		}
		reply.writeNoException();
		return true;
	}

}
