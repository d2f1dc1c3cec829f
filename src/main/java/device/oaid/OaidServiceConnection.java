package device.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the bound service's binder from onServiceConnected to the thread that waits in getBinder.
 */
public final class OaidServiceConnection implements ServiceConnection {

	public final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		binders.offer(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	/**
	 * Waits until the service is connected. onServiceConnected comes on the main thread, so this
	 * is called from another.
	 */
	public IBinder getBinder() throws InterruptedException {
		return binders.take();
	}

}
