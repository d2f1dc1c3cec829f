package device.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Both ends of Honor's OAID exchange. The layout, which the service's stand-in follows:
 * - request, to the service: token "com.hihonor.cloudservice.oaid.IOAIDService", then the
 *   callback's binder; code IBinder.FIRST_CALL_TRANSACTION; the reply holds no exception.
 * - answer, to the callback: token "com.hihonor.cloudservice.oaid.IOAIDCallBack", then the OAID
 *   as a string; code IBinder.FIRST_CALL_TRANSACTION.
 */
public final class OaidServiceStub extends Binder implements IInterface {

	/**
	 * The bound service, or this callback itself.
	 */
	public final IBinder remote;

	/**
	 * Where the callback puts the OAID that the service answers with.
	 */
	public LinkedBlockingQueue<String> queue;

	public OaidServiceStub(IBinder remote) {
		this.remote = remote;
	}

	public OaidServiceStub() {
		this.remote = this;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	public void requestOaid(OaidServiceStub callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
			data.writeStrongBinder(callback.asBinder());
			remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			reply.readException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == IBinder.FIRST_CALL_TRANSACTION) {
			data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDCallBack");
			queue.offer(data.readString());
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}

}
