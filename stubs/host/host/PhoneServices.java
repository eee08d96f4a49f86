package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the phone's service manager under Robolectric: the app's own services are created when the app
 * first starts or binds them, started services get onStartCommand, and a bind hands the service's real binder
 * to the caller, as Android does. As on a phone, this happens on the main thread after the caller's call has
 * returned. Use with @Config(shadows = PhoneServices.class).
 */
@Implements(className = "android.app.ContextImpl")
public class PhoneServices extends ShadowContextImpl {
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private static int startId;

	/** The running instance of one of the app's services, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T get(Class<T> cls) {
		ServiceController<? extends Service> c = running.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/** Destroys every service that was created, as when the process ends. */
	public static void reset() {
		for (ServiceController<? extends Service> c : running.values()) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// a service that fails on its way down does not keep the others up
			}
		}
		running.clear();
	}

	@Implementation
	@Override
	protected ComponentName startService(Intent intent) {
		ComponentName cn = super.startService(intent);
		new Handler(Looper.getMainLooper()).post(() -> {
			ServiceController<? extends Service> c = create(intent);
			if (c != null) {
				c.withIntent(intent).startCommand(0, ++startId);
			}
		});
		return cn;
	}

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		new Handler(Looper.getMainLooper()).post(() -> {
			ServiceController<? extends Service> c = create(intent);
			if (c != null) {
				IBinder binder = c.get().onBind(intent);
				Application app = RuntimeEnvironment.getApplication();
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c.get().getClass()), binder);
			}
			PhoneServices.super.bindService(intent, conn, flags);
		});
		return true;
	}

	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> create(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		String name = null;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info != null && info.serviceInfo != null && app.getPackageName().equals(info.serviceInfo.packageName)) {
				name = info.serviceInfo.name;
			}
		}
		if (name == null) {
			return null;
		}
		ServiceController<? extends Service> c = running.get(name);
		if (c == null) {
			try {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
			} catch (ClassNotFoundException e) {
				return null;
			}
			running.put(name, c);
			c.create();
		}
		return c;
	}
}
