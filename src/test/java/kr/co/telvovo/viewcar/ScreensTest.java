package kr.co.telvovo.viewcar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import host.Phone;
import host.PhoneServices;
import java.util.ArrayList;
import java.util.List;
import kr.co.telvovo.viewcar.vmodel.CorpAllocateInfo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class ScreensTest {
	@After
	public void off() {
		Phone.tearDown();
	}

	/** Every activity of the manifest starts with its layout: the views its code looks up while it starts are there. */
	@Test
	@SuppressWarnings("unchecked")
	public void everyActivityStartsWithItsViews() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		Phone.registerVehicle(RuntimeEnvironment.getApplication());
		List<String> failed = new ArrayList<>();
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
				Intent intent = new Intent().setClassName(info.packageName, info.name);
				// as its caller starts it, with the booked vehicle
				intent.putExtra("allocate_vehicle_info", new CorpAllocateInfo());
				Activity a = Robolectric.buildActivity(cls, intent).setup().get();
				ViewGroup content = a.findViewById(android.R.id.content);
				// the base of the main screen and the boot alarm's activity (a toast) have no views of their own
				if (!a.isFinishing() && content.getChildCount() == 0 && a.getClass() != QuitActivity.class
						&& a.getClass() != kr.co.telvovo.viewcar.widget.ScheduleAlarmActivity.class)
					failed.add(info.name + ": no content");
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
		}
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}
}
