package app.push.sync;

import android.os.Bundle;

import com.velrito.lib.webview.AndroidBridge;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import n5.a_2;

import q4.o_2;
import q4.u_2;
import q4.z_2;

import u4.c_2;

public final class AndroidBridgeTask implements Runnable {

	public final int action;
	public final String argument;

	/**
	 * Actions 0–8 call a static bridge method. Any other value sends the app indexing session
	 * request.
	 */
	public AndroidBridgeTask(String v, int action) {
		this.action = action;
		this.argument = v;
	}

	@Override
	public void run() {

		int taskId = this.action;
		// In the default branch the argument becomes the path prefix, so "abc" gives
		// "abc/app_indexing_session".
		String iapKey = argument;

		switch (taskId) {
			case 0: {
				AndroidBridge.runShowToast(argument);
				break;
			}
			case 1: {
				AndroidBridge.runShareExtension(argument);
				break;
			}
			case 2: {
				AndroidBridge.runOpenPostUrl(argument);
				break;
			}
			case 3: {
				AndroidBridge.runGoogleLogin(argument);
				break;
			}
			case 4: {
				AndroidBridge.runLineLogin(argument);
				break;
			}
			case 5: {
				AndroidBridge.runFaceBookLogin(argument);
				break;
			}
			case 6: {
				AndroidBridge.runTwitterLogin(argument);
				break;
			}
			case 7: {
				AndroidBridge.runSingularData(argument);
				break;
			}
			case 8: {
				AndroidBridge.runComicShare(argument);
				break;
			}

			default: {

				if (a_2.b(u4.d_2.class))
					return;
				try {
					Bundle bundle = new Bundle();
					i5.d_2 attributionIdentifiers = c_2.c(o_2.a());
					JSONArray extInfoArray = new JSONArray();
					String model = android.os.Build.MODEL;
					// Empty strings replace a null model or a missing identifier, so each entry
					// keeps its position in the array.
					extInfoArray.put(model != null ? model : "");
					extInfoArray.put(
							(attributionIdentifiers == null || attributionIdentifiers.a() == null) ? ""
									: attributionIdentifiers.a());
					extInfoArray.put("0");
					extInfoArray.put(z4.d_2.c() ? "1" : "0");
					Locale locale = null;
					// Any failure reading the resource locale, or a null locale, falls back to the
					// JVM default.
					try {
						locale = o_2.a().getResources().getConfiguration().locale;
					} catch (Exception e) {
					}
					if (locale == null) {
						locale = Locale.getDefault();
					}
					// This gives a value such as "en_US", or "en_" when the country is empty.
					extInfoArray.put(locale.getLanguage() + "_" + locale.getCountry());
					String extInfo = extInfoArray.toString();

					bundle.putString("device_session_id", u4.d_2.a());
					bundle.putString("extinfo", extInfo);

					JSONObject jsonObject = new u_2(null,
							String.format(Locale.US, "%s/app_indexing_session", iapKey),
							bundle, z_2.POST, null).c().b;

					AtomicBoolean aBoolean = u4.d_2.g;
					// A null response or a missing key counts as disabled.
					boolean isAppIndexingEnabled = ((jsonObject == null)
							? false
							: jsonObject.optBoolean("is_app_indexing_enabled", false));
					aBoolean.set(isAppIndexingEnabled);
					if (!aBoolean.get()) {
						u4.d_2.e = null;
					} else {
						u4.k_2 indexer = u4.d_2.d;
						if (indexer != null) {
							indexer.c();
						}
					}
					// This is reached only if nothing above threw. On a throw, the error goes to
					// a_2.a and h keeps its value.
					u4.d_2.h = false;
				} catch (Throwable th) {
					a_2.a(u4.d_2.class, th);
				}

				break;
			}
		}
	}
}
