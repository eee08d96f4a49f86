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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

/**
 * Stand-in for the phone's service manager under Robolectric: the app's own services are created when the app
 * first starts or binds them, started services get onStartCommand, and a bind hands the service's real binder
 * to the caller, as Android does. A service that is not started (or was stopped by stopService or its own
 * stopSelf) and that no connection binds any more is destroyed. As on a phone, this happens on the main thread
 * after the caller's call has returned. Use with @Config(shadows = PhoneServices.class); {@link SelfStop} (in
 * robolectric.properties) tells it of stopSelf.
 */
@Implements(className = "android.app.ContextImpl")
public class PhoneServices extends ShadowContextImpl {
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	private static int startId;
	/** The services started and not stopped since, and the service each connection binds. */
	private static final Set<String> started = new HashSet<>();
	private static final Map<ServiceConnection, String> bound = new HashMap<>();

	/** The running instance of one of the app's services, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T get(Class<T> cls) {
		ServiceController<? extends Service> c = running.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/** Destroys every service that was created, as when the process ends. */
	public static void reset() {
		List<ServiceController<? extends Service>> all = new ArrayList<>(running.values());
		running.clear();
		started.clear();
		bound.clear();
		for (ServiceController<? extends Service> c : all) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// a service that fails on its way down does not keep the others up
			}
		}
	}

	@Implementation
	@Override
	protected ComponentName startService(Intent intent) {
		ComponentName cn = super.startService(intent);
		new Handler(Looper.getMainLooper()).post(() -> {
			ServiceController<? extends Service> c = create(intent);
			if (c != null) {
				started.add(name(intent));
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
				bound.put(conn, name(intent));
			}
			PhoneServices.super.bindService(intent, conn, flags);
		});
		return true;
	}

	@Implementation
	@Override
	protected boolean stopService(Intent intent) {
		boolean was = super.stopService(intent);
		new Handler(Looper.getMainLooper()).post(() -> stopped(name(intent)));
		return was;
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
		new Handler(Looper.getMainLooper()).post(() -> {
			String name = bound.remove(conn);
			if (!started.contains(name)) {
				destroyIfUnbound(name);
			}
		});
	}

	/** The service is no longer started: destroyed now if no one binds it, else when the last one unbinds. */
	static void stopped(String name) {
		started.remove(name);
		destroyIfUnbound(name);
	}

	private static void destroyIfUnbound(String name) {
		if (name != null && !bound.containsValue(name) && running.containsKey(name)) {
			System.out.println("-- the phone destroys the service " + name + ": not started, and no one binds it");
			running.remove(name).destroy();
		}
	}

	/** Service.stopSelf, as the phone's service manager takes it. */
	@Implements(Service.class)
	public static class SelfStop extends ShadowService {
		@RealObject
		private Service service;

		@Implementation
		@Override
		protected void stopSelf() {
			super.stopSelf();
			new Handler(Looper.getMainLooper()).post(() -> stopped(service.getClass().getName()));
		}
	}

	/** The app's service class the intent names, or null. */
	private static String name(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		if (info != null && info.serviceInfo != null && app.getPackageName().equals(info.serviceInfo.packageName)) {
			return info.serviceInfo.name;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> create(Intent intent) {
		String name = name(intent);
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
