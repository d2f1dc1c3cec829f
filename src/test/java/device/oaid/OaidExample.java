package device.oaid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import device.oaid.vendor.HonorIdService;
import device.oaid.vendor.VendorIdProvider;
import device.oaid.vendor.VendorIdService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app calling the library on a Robolectric device with the stand-ins from stubs/ installed.
 * Run with: mvn -B test -Dtest=OaidExample
 */
@RunWith(RobolectricTestRunner.class)
public class OaidExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With this on, bindService calls onServiceConnected before returning. The binder is then
		// already in OaidServiceConnection's queue when getBinder takes it.
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
		Intent samsung = new Intent().setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(samsung, samsung.getComponent(),
				new VendorIdService("com.samsung.android.deviceidservice.IDeviceIdService", 1, "5a3b-samsung"));
		// Registers the provider under the authority that vendor 10 reads, and sets the OAID that
		// it answers with.
		Robolectric.setupContentProvider(VendorIdProvider.class, "com.vivo.vms.IdProvider").oaid = "9c1d-vivo";
		ComponentName honor = new ComponentName("com.hihonor.id", "com.hihonor.id.HnOaIdService");
		PackageInfo honorPackage = new PackageInfo();
		honorPackage.packageName = "com.hihonor.id";
		// isHonorServiceAvailable needs the installed package plus a service with an intent filter
		// for the Honor action. getOaid(4) needs only the binding set up below.
		shadowOf(app.getPackageManager()).installPackage(honorPackage);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(honor);
		shadowOf(app.getPackageManager()).addIntentFilterForService(honor, new IntentFilter("com.hihonor.id.HnOaIdService"));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.hihonor.id.HnOaIdService").setPackage("com.hihonor.id"),
				honor, new HonorIdService("7e2f-honor"));

		System.out.println("getOaid, Samsung (9): " + new OaidProvider(9).getOaid(app));
		System.out.println("getOaid, Vivo (10): " + new OaidProvider(10).getOaid(app));
		System.out.println("getOaid, Honor (4): " + new OaidProvider(4).getOaid(app));
		System.out.println("isHonorServiceAvailable: " + OaidProvider.isHonorServiceAvailable(app));

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = ("hello, " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// This uses print rather than println, because the body is expected to end in the \n that
		// executeRequest puts after each line.
		System.out.print("executeRequest: " + OaidProvider.executeRequest(new OaidRequest(url, "name=oaid", 1, null, null), 3000).body);
		server.stop(0);

		System.out.println("Base64Decoder: " + new String(Base64Decoder.standardDecoder.decode("b2FpZA=="), StandardCharsets.UTF_8));
	}

}
