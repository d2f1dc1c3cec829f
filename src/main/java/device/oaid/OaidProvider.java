/*
 * Reads a device advertising identifier (OAID) from vendor system components and also offers a
 * small HTTP helper. getOaid picks one strategy from vendorId: it binds a service and makes a raw
 * Binder call, queries a content provider or global setting, or reflects into an on-device class,
 * and it swallows most failures and returns null. executeRequest turns an OaidRequest into a
 * single HttpURLConnection exchange and reports exceptions inside an OaidResult instead of
 * throwing them. readStream collects a success body, and sneakyThrow rethrows its errors.
 * isHonorServiceAvailable checks whether the service action used by case 4 resolves in its
 * package.
 */
package device.oaid;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import http.OaidResult;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 移动安全联盟OAID
 */
public final class OaidProvider implements IdentifierProvider {

	public static OaidProvider instance;
	public static final Object lock = new Object();
	public static final String[] trustedHosts = {"primary.example", "backup.example"};
	public static int counter = 0;

	/**
	 * Selects the branch of getOaid; values 2 through 12 have a strategy and any other value makes
	 * getOaid return null.
	 */
	public final int vendorId;

	public OaidProvider(int vendorId) {
		this.vendorId = vendorId;
	}

	public OaidProvider(OaidProvider other) {
		this.vendorId = other.vendorId;
	}

	public static OaidResult executeRequest(OaidRequest req, int timeout) {
		String url = req.getUrl();
		if (req.getQuery() != null) {
			url += "?" + req.getQuery();
		}

		// The timeout is clamped to 1000–10000 ms and used for both connect and read, so 500
		// becomes 1000 and 30000 becomes 10000.
		if (timeout < 1000) {
			timeout = 1000;
		}
		if (timeout > 10 * 1000) {
			timeout = 10 * 1000;
		}

		// 1 = GET, 2 = POST
		boolean needWriteBody = req.getMethod() == 2 && req.getBody() != null;
		// A body is sent only for method code 2 with a non-null body; a GET request ignores any
		// body it carries.
		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) (new URL(url).openConnection());

			switch (req.getMethod()) {
				case 1:
					conn.setRequestMethod("GET");
					break;
				case 2:
					conn.setRequestMethod("POST");
					break;
				default:
					// Any method code other than 1 or 2 throws here, and the catch below turns it
					// into an error OaidResult.
					throw new NullPointerException();
			}
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);

			if (needWriteBody) {
				conn.setDoOutput(true);
				int length = req.getBody().length;
				// Fixed-length streaming declares the body size up front, so exactly
				// getBody().length bytes must be written after connect().
				conn.setFixedLengthStreamingMode(length);
			}

			if (req.getHeaders() != null) {
				HashMap<String, String> header = req.getHeaders();
				for (Map.Entry<String, String> entry : header.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// Set after the caller's headers, so it replaces any "Connection" value the request
			// supplied.
			conn.setRequestProperty("Connection", "close");

			conn.connect();

			if (needWriteBody) {
				byte[] data = req.getBody();
				// 上传参数
				BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
				out.write(data);
				out.flush();
				out.close();
			}

			// Only status 200 counts as success; every other code, including other 2xx codes,
			// becomes a code-and-message result.
			if (conn.getResponseCode() == 200) {
				// 获取结果
				String body = readStream(conn.getInputStream());
				return new OaidResult(body);
			}
			return new OaidResult(conn.getResponseCode(), conn.getResponseMessage());
		} catch (Exception e) {
			return new OaidResult(e);
		} finally {
			// The connection is disconnected on every path, including both returns and the
			// exception result.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes "a\nb\n"
	 * and an empty stream gives "". Failures are rethrown unchanged through sneakyThrow.
	 */
	public static String readStream(InputStream in) {
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(in, Encodings.charset));
			StringBuilder sb = new StringBuilder();
			String read;
			while ((read = reader.readLine()) != null) {
				sb.append(read).append("\n");
			}
			String res = sb.toString();
			reader.close();
			return res;
		} catch (Throwable t) {
			throw OaidProvider.<RuntimeException>sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original Throwable propagates unwrapped; the
		// RuntimeException return type only lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}

	/**
	 * Returns true only when the package is installed and at least one service in it handles the
	 * action; a missing package ends in NameNotFoundException and false.
	 */
	public static boolean isHonorServiceAvailable(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo("com.hihonor.id", 0);
			Intent intent = new Intent("com.hihonor.id.HnOaIdService");
			intent.setPackage("com.hihonor.id");
			List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent, 0);
			return !resolveInfo.isEmpty();
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Each service branch blocks in conn.getBinder(), sends a Parcel that starts with the
	 * interface token, reads the exception header and then one string, and unbinds in finally. A
	 * failed bind, RemoteException or interrupt leaves the result null.
	 */
	@Override
	public String getOaid(Context context) {
		switch (vendorId) {
			case 2: {
				// com.asus.msa.SupplementaryDID
				String oaid = null;
				Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
				ComponentName comp = new ComponentName("com.asus.msa.SupplementaryDID",
						"com.asus.msa.SupplementaryDID.SupplementaryDIDService");
				intent.setComponent(comp);
				OaidServiceConnection conn = new OaidServiceConnection();
				// When bindService returns false, nothing is unbound and the branch returns null.
				boolean ret = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				if (ret) {
					try {
						final IBinder binder = conn.getBinder();
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						try {
							data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
							// AIDL numbers methods from FIRST_CALL_TRANSACTION in declaration
							// order, so +2 calls the third method of the remote interface.
							binder.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, reply, 0);
							// readException rethrows an exception reported by the service before
							// the string is read; the reply must be read in the order the service
							// wrote it.
							reply.readException();
							oaid = reply.readString();
						} finally {
							data.recycle();
							reply.recycle();
						}
					} catch (RemoteException e) {
					} catch (InterruptedException e) {
					} finally {
						// Unbinding runs after every successful bind, even when waiting for the
						// binder is interrupted.
						context.unbindService(conn);
					}
				}
				return oaid;
			}
			case 3: {
				// com.coolpad.deviceidsupport
				String oaid = null;
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.coolpad.deviceidsupport", "com.coolpad.deviceidsupport.DeviceIdService"));
				OaidServiceConnection conn = new OaidServiceConnection();
				boolean ret = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				if (ret) {
					try {
						IBinder binder = conn.getBinder();
						String packageName = context.getPackageName();
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						try {
							data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
							// The caller's package name is sent as the call argument after the
							// token.
							data.writeString(packageName);
							binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
							reply.readException();
							oaid = reply.readString();
						} finally {
							data.recycle();
							reply.recycle();
						}
					} catch (RemoteException e) {
					} catch (InterruptedException e) {
					} finally {
						context.unbindService(conn);
					}
				}
				return oaid;
			}
			case 4: {
				// com.hihonor.id
				String oaid = null;
                try {
                    // A non-empty global setting is returned without binding; an empty value or
                    // any exception falls through to the service call.
                    oaid = Settings.Global.getString(context.getContentResolver(), "oaid");
                    if (!TextUtils.isEmpty(oaid)) {
                        return oaid;
                    }
                } catch (Exception e) {
                }
				Intent intent = new Intent();
				intent.setAction("com.hihonor.id.HnOaIdService");
				intent.setPackage("com.hihonor.id");
				OaidServiceConnection conn = new OaidServiceConnection();
				boolean ret = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				if (ret) {
					try {
						// The remote binder is wrapped as a proxy, and a local callback object is
						// registered under the callback descriptor and given the queue. poll then
						// waits up to 3 seconds for a value in that queue and yields null if none
						// arrives.
						OaidServiceStub stub = new OaidServiceStub(conn.getBinder());
						LinkedBlockingQueue<String> resultQueue = new LinkedBlockingQueue<>();
						OaidServiceStub callback = new OaidServiceStub();
						callback.attachInterface(callback, "com.hihonor.cloudservice.oaid.IOAIDCallBack");
						callback.queue = resultQueue;
						stub.requestOaid(callback);
						oaid = resultQueue.poll(3, TimeUnit.SECONDS);
					} catch (RemoteException e) {
					} catch (InterruptedException e) {
					} finally {
						context.unbindService(conn);
					}
				}
				return oaid;
			}
			case 5: {
				// com.huawei.hwid
				String oaid = null;
                try {
                    // Same settings-first shortcut as case 4, but with the "pps_oaid" key and
                    // catching any Throwable.
                    oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
                    if (!TextUtils.isEmpty(oaid)) {
                        return oaid;
                    }
                } catch (Throwable ignore) {
                }
				Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
				intent.setPackage("com.huawei.hwid");
				OaidServiceConnection conn = new OaidServiceConnection();
				boolean ret = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				if (ret) {
					try {
						final IBinder binder = conn.getBinder();
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						try {
							data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
							binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
							reply.readException();
							oaid = reply.readString();
						} finally {
							data.recycle();
							reply.recycle();
						}
					} catch (RemoteException e) {
					} catch (InterruptedException e) {
					} finally {
						context.unbindService(conn);
					}
				}
				return oaid;
			}
			case 6: {
				// com.zui.deviceidservice
				String oaid = null;
				Intent intent = new Intent();
				intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
				OaidServiceConnection conn = new OaidServiceConnection();
				boolean ret = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				if (ret) {
					try {
						final IBinder binder = conn.getBinder();
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						try {
							data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
							binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
							reply.readException();
							oaid = reply.readString();
						} finally {
							data.recycle();
							reply.recycle();
						}
					} catch (InterruptedException e) {
					} catch (RemoteException e) {
					} finally {
						context.unbindService(conn);
					}
				}
				return oaid;
			}
			case 7: {
				// com.meizu.flyme.openidsdk
				String oaid = null;
				Cursor provider = null;
				try {
					Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
					// The name "oaid" is passed as selection arguments with no selection; the
					// value is read from the "value" column of the first row.
					provider = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
					if (provider == null) {
						return oaid;
					}
					// The moveToFirst result is not checked; on an empty cursor getString throws,
					// the catch returns null, and finally still closes the cursor.
					provider.moveToFirst();
					int idx = provider.getColumnIndex("value");
					if (idx < 0) {
						return oaid;
					}
					oaid = provider.getString(idx);
					return oaid;
				} catch (Exception e) {
					return oaid;
				} finally {
					if (provider != null && !provider.isClosed()) {
						provider.close();
					}
				}
			}
			case 12: {
				// com.bun.msa.param
				String oaid = null;
				// 先启动MSA服务
				Intent intentRunning = new Intent();
				intentRunning.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
				intentRunning.setAction("com.bun.msa.action.start.service");
				intentRunning.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
				intentRunning.putExtra("com.bun.msa.param.runinset", true);
				try {
					// The start request is best effort; a failure here does not stop the bind
					// attempt below.
					context.startService(intentRunning);
				} catch (Exception exception) {
				}
                OaidServiceConnection conn = new OaidServiceConnection();
				Intent intent = new Intent();
				intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
				intent.setAction("com.bun.msa.action.bindto.service");
				intent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
				boolean ret = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				if (ret) {
					try {
						IBinder binder = conn.getBinder();
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						try {
							data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
							binder.transact(IBinder.FIRST_CALL_TRANSACTION + 2, data, reply, 0);
							reply.readException();
							oaid = reply.readString();
						} finally {
							data.recycle();
							reply.recycle();
						}
					} catch (InterruptedException ex) {
					} catch (RemoteException ex) {
					} finally {
						context.unbindService(conn);
					}
				}
				return oaid;
			}
			case 8: {
				// cn.nubia.identity
				String oaid = null;
				Uri uri = Uri.parse("content://cn.nubia.identity/identity");
				// No client is returned when the provider is absent, and the call is then skipped.
				ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
				Bundle bundle = null;
				if (client != null) {
					try {
						bundle = client.call("getOAID", null, null);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					client.close();
				}
				// The id is accepted only when "code" is 0; a missing code defaults to -1 and is
				// rejected, while a missing "id" gives "" rather than null.
				if (bundle != null && bundle.getInt("code", -1) == 0) {
					oaid = bundle.getString("id", "");
				}
				return oaid;
			}
			case 9: {
				// com.samsung.android.deviceidservice
				String oaid = null;
				Intent intent = new Intent();
				intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
				OaidServiceConnection conn = new OaidServiceConnection();
				boolean ret = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				if (ret) {
					try {
						final IBinder binder = conn.getBinder();
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						try {
							data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
							binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
							reply.readException();
							oaid = reply.readString();
						} finally {
							data.recycle();
							reply.recycle();
						}
					} catch (RemoteException e) {
					} catch (InterruptedException e) {
					} finally {
						context.unbindService(conn);
					}
				}
				return oaid;
			}
			case 10: {
				// com.vivo.vms.IdProvider
				String oaid = null;
				Cursor provider = null;
				try {
					// The URI path itself names the identifier, so the query needs no selection.
					Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
					provider = context.getContentResolver().query(uri, null, null, null, null);
					if (provider == null) {
						return oaid;
					}
					provider.moveToFirst();
					int idx = provider.getColumnIndex("value");
					if (idx < 0) {
						return oaid;
					}
					oaid = provider.getString(idx);
					return oaid;
				} catch (Exception e) {
					return oaid;
				} finally {
					if (provider != null && !provider.isClosed()) {
						provider.close();
					}
				}
			}
			// The class is created through its no-argument constructor and getOAID(Context) is
			// invoked on it; the five listed reflection exceptions leave oaid null, and a null
			// result also stays null.
			case 11:
				// com.android.id
				String oaid = null;
                try {
                    // 通过反射获取oppo-sdk中的oaid
                    Class<?> idp = Class.forName("com.android.id.impl.IdProviderImpl");
                    Object obj = idp.newInstance();
                    Method m = idp.getMethod("getOAID", Context.class);
                    Object res = m.invoke(obj, context);
                    if (res != null) {
                        oaid = (String) res;
                    }
                } catch (IllegalAccessException e1) {
                } catch (InstantiationException e2) {
                } catch (NoSuchMethodException e3) {
                } catch (ClassNotFoundException e4) {
                } catch (InvocationTargetException e5) {
                }
                return oaid;
		}
		// Reached only for vendor ids without a case, such as 0, 1 or 13.
		return null;
	}

}
