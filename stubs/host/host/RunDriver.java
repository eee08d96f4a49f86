package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import java.io.File;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The run driver: plays the phone under Robolectric with the dongle's and the back end's stand-ins. It launches
 * the launcher activity from the manifest, takes the steps given in the system property run.steps (separated by
 * ';', see {@link App}), and after each step prints the screen as text and saves it as a PNG under
 * target/screens/. With the system property run.registered=true the phone starts with a vehicle registered
 * ({@link Phone#registerVehicle}); with run.corporate=true, as a corporate customer ({@link Phone#registerCorporate});
 * run.language (e.g. ko or ko-KR) sets the phone's language. When the app's process ends itself the run says so and
 * takes no more steps.
 * Its name keeps surefire from taking it as a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunDriver {
	private int screen;

	@Test
	public void run() throws Exception {
		Locale language = Locale.forLanguageTag(System.getProperty("run.language", ""));
		if (!language.getLanguage().isEmpty()) { // the phone's language, before the app starts
			RuntimeEnvironment.setQualifiers("+" + language.getLanguage() + (language.getCountry().isEmpty() ? "" : "-r" + language.getCountry()));
			Locale.setDefault(language);
			System.out.println("-- the phone's language: " + language.getDisplayName(Locale.ENGLISH));
		}
		Phone.setUp(RuntimeEnvironment.getApplication());
		if (Boolean.getBoolean("run.corporate"))
			Phone.registerCorporate(RuntimeEnvironment.getApplication());
		else if (Boolean.getBoolean("run.registered"))
			Phone.registerVehicle(RuntimeEnvironment.getApplication());
		if (!Boolean.getBoolean("run.corporate"))
			Phone.seedBackEnd();
		App app = new App().launch();
		print(app, "start");
		for (String step : System.getProperty("run.steps", "").split(";")) {
			if (step.trim().isEmpty())
				continue;
			try {
				app.step(step);
			} catch (Exception | AssertionError e) {
				System.out.println("!! step failed: " + step + ": " + e);
			}
			print(app, step.trim());
			if (app.ended()) {
				System.out.println("-- the app's process has ended: no more steps are taken");
				break;
			}
		}
		Phone.tearDown();
	}

	private void print(App app, String step) {
		screen++;
		System.out.println();
		System.out.println("== screen " + screen + " after: " + step);
		System.out.print(app.screen());
		for (String toast : app.toasts())
			System.out.println("toast: " + toast);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			System.out.println("notification: " + n.tickerText + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		app.save(new File(String.format("target/screens/%02d.png", screen)));
	}
}
