package device.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.provider.Settings;

import com.android.id.impl.IdProviderImpl;

import device.oaid.vendor.HonorIdService;
import device.oaid.vendor.VendorIdProvider;
import device.oaid.vendor.VendorIdService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidProviderTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
	}

	/**
	 * Robolectric pairs an intent with a component and a binder. An intent that names only an
	 * action and package gets a component with class "Service", only so the pairing has one.
	 */
	private void bind(Intent intent, IBinder service) {
		ComponentName component = intent.getComponent() != null ? intent.getComponent() : new ComponentName(intent.getPackage(), "Service");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service);
	}

	private static Intent component(String action, String packageName, String className) {
		return new Intent(action).setClassName(packageName, className);
	}

	@Test
	public void bindingVendorsAnswerWithTheirServicesOaid() {
		bind(component("com.asus.msa.action.ACCESS_DID", "com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"),
				new VendorIdService("com.asus.msa.SupplementaryDID.IDidAidlInterface", 3, "asus-id"));
		VendorIdService coolpad = new VendorIdService("com.coolpad.deviceidsupport.IDeviceIdManager", 2, "coolpad-id");
		bind(component(null, "com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService"), coolpad);
		bind(new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
				new VendorIdService("com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1, "huawei-id"));
		bind(component(null, "com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService"),
				new VendorIdService("com.zui.deviceidservice.IDeviceidInterface", 1, "zui-id"));
		bind(component(null, "com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"),
				new VendorIdService("com.samsung.android.deviceidservice.IDeviceIdService", 1, "samsung-id"));
		bind(component("com.bun.msa.action.bindto.service", "com.mdid.msa", "com.mdid.msa.service.MsaIdService"),
				new VendorIdService("com.bun.lib.MsaIdInterface", 3, "msa-id"));

		assertEquals("asus-id", new OaidProvider(2).getOaid(app));
		// A provider built around another one with vendor 2 is expected to give the same OAID.
		assertEquals("asus-id", new OaidProvider(new OaidProvider(2)).getOaid(app));
		assertEquals("coolpad-id", new OaidProvider(3).getOaid(app));
		// Coolpad's service keeps the string sent after its token, and it must be the calling
		// app's package.
		assertEquals(app.getPackageName(), coolpad.argument);
		assertEquals("huawei-id", new OaidProvider(5).getOaid(app));
		assertEquals("zui-id", new OaidProvider(6).getOaid(app));
		assertEquals("samsung-id", new OaidProvider(9).getOaid(app));
		// Clears the record so that the next started service read below comes only from the vendor
		// 12 call.
		shadowOf(app).clearStartedServices();
		assertEquals("msa-id", new OaidProvider(12).getOaid(app));
		// Robolectric records bound intents as started too: the first is the one started before binding.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.mdid.msa.service.MsaKlService", started.getComponent().getClassName());
		// Before binding, vendor 12 is expected to start MsaKlService, carrying the app's package
		// under this extra.
		assertEquals(app.getPackageName(), started.getStringExtra("com.bun.msa.param.pkgname"));
	}

	@Test
	public void honorAndHuaweiPreferTheSettingsValue() {
		bind(new Intent("com.hihonor.id.HnOaIdService").setPackage("com.hihonor.id"), new HonorIdService("honor-id"));
		bind(new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
				new VendorIdService("com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1, "huawei-id"));
		assertEquals("honor-id", new OaidProvider(4).getOaid(app));

		// Honor reads "oaid" and Huawei reads "pps_oaid" from Settings.Global; once these are set,
		// they win over the services bound above.
		Settings.Global.putString(app.getContentResolver(), "oaid", "honor-setting");
		Settings.Global.putString(app.getContentResolver(), "pps_oaid", "huawei-setting");
		assertEquals("honor-setting", new OaidProvider(4).getOaid(app));
		assertEquals("huawei-setting", new OaidProvider(5).getOaid(app));
		// The first Honor call did bind its service. An empty list therefore shows that this
		// binding was released, and that the calls using the settings left none.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void providerVendorsAnswerWithTheirProvidersOaid() {
		Robolectric.setupContentProvider(VendorIdProvider.class, "com.meizu.flyme.openidsdk").oaid = "meizu-id";
		Robolectric.setupContentProvider(VendorIdProvider.class, "cn.nubia.identity").oaid = "nubia-id";
		Robolectric.setupContentProvider(VendorIdProvider.class, "com.vivo.vms.IdProvider").oaid = "vivo-id";
		// Vendor 11 finds IdProviderImpl by reflection and gets this static value from getOAID.
		IdProviderImpl.oaid = "oppo-id";

		assertEquals("meizu-id", new OaidProvider(7).getOaid(app));
		assertEquals("nubia-id", new OaidProvider(8).getOaid(app));
		assertEquals("vivo-id", new OaidProvider(10).getOaid(app));
		assertEquals("oppo-id", new OaidProvider(11).getOaid(app));
	}

	@Test
	public void missingOrRefusingPartsGiveNull() {
		// bindService now fails for Samsung's component, so vendor 9 gets no binder and gives
		// null.
		shadowOf(app).declareComponentUnbindable(new ComponentName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"));
		assertNull(new OaidProvider(9).getOaid(app));
		// No Vivo provider is registered in this test, so vendor 10 has nothing to query.
		assertNull(new OaidProvider(10).getOaid(app));
		VendorIdProvider nubia = Robolectric.setupContentProvider(VendorIdProvider.class, "cn.nubia.identity");
		nubia.oaid = "nubia-id";
		// A nonzero code in call's Bundle makes vendor 8 give null even though an id is present;
		// code 0 in the earlier test gave the id.
		nubia.code = 1;
		assertNull(new OaidProvider(8).getOaid(app));
		// Vendors 1 and 13 give null with nothing set up for them.
		assertNull(new OaidProvider(1).getOaid(app));
		assertNull(new OaidProvider(13).getOaid(app));
	}

	@Test
	public void honorServiceIsAvailableOnlyWhenInstalledWithTheService() {
		assertFalse(OaidProvider.isHonorServiceAvailable(app));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.hihonor.id";
		shadowOf(app.getPackageManager()).installPackage(info);
		// The package alone is not enough; a service with a filter for the Honor action is also
		// needed.
		assertFalse(OaidProvider.isHonorServiceAvailable(app));
		ComponentName honor = new ComponentName("com.hihonor.id", "com.hihonor.id.HnOaIdService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(honor);
		shadowOf(app.getPackageManager()).addIntentFilterForService(honor, new IntentFilter("com.hihonor.id.HnOaIdService"));
		assertTrue(OaidProvider.isHonorServiceAvailable(app));
	}

}
