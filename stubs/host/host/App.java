package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's user and its activity manager under Robolectric, for the run driver and the job tests: launches
 * the launcher activity from the manifest, takes steps as a user would, starts the activities the app asks for,
 * ends finished ones and hands their results back, and shows the screen as text or a PNG.
 *
 * Steps: click:ID (a view with no click of its own passes it to the clickable view or list row that holds it),
 * drag:ID=FROM,TO (a finger on row FROM of a list, on the row's view ID or on the row when ID is the list, drawn to
 * row TO and let go, e.g. drag:button_drag=0,2), longclick:ID, type:ID=TEXT, key:ID=KEY (a key pressed in the view, e.g. key:tv_password=ENTER),
 * set:ID=VALUE (a date picker yyyy-MM-dd, a time picker HH:mm, a bar's progress), check:ID, pick:ID=ROW (a list row or spinner item), dialog:BUTTON (positive, negative, neutral, or a dialog button's text), back, wait:SECONDS (the phone's clock and the app's
 * threads run on), start:CLASS (an activity or service of the app by intent), broadcast:ACTION, alarm (fires
 * the alarm due soonest), reply:CODE or reply:CODE=URI (another app's activity, asked for a result, finishes with that
 * result code and data URI, e.g. reply:-1=content://com.android.contacts/data/1), widget:PROVIDER=ID (a widget's
 * view on the home screen), notification:TEXT (taps it), push:TO=JSON (the back end pushes), engine:on|off,
 * drive:KMH,RPM and dtc:CODE,CODE (the car, through the dongle; dtc: gives the fault codes it has stored, e.g.
 * dtc:P0300,C1611, none when empty), pair:SERIAL or pair:SERIAL=COMPANY (the user pairs one more
 * dongle, see {@link Phone#pairDongle}), assign:PLATE=SERIAL (the company assigns the user a vehicle, see
 * {@link Phone#assignVehicle}), and the back end's new entries: notice:TITLE=TEXT, guide:TITLE=TEXT,
 * repair:PLATE=CATEGORY,WON (a repair record of today), firmware:VERSION, db:VERSION, app:VERSION (newer versions on
 * the server and the store). ID is a view's id name, or its text. Once the app's process has ended itself
 * (Process.killProcess) its activities are gone and no step is taken.
 */
public class App {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private int toasts;
	/** The intents the app sent to other apps' activities (the phone's SMS composer, contacts, store), in order. */
	public final List<Intent> others = new ArrayList<>();
	/** The last activity of another app asked for with a result, and the activity that asked. */
	private Intent outside;
	private ActivityController<? extends Activity> outsideFrom;

	public App launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager.setAutoSchedule(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, info.activityInfo.name);
		launch(launcher);
		settle();
		return this;
	}

	/** Takes each step, then lets the app run until it is idle. */
	public App step(String... steps) throws Exception {
		for (String step : steps) {
			if (ended())
				throw new IllegalStateException("the app's process has ended");
			take(step.trim());
			settle();
			dialogThreads();
		}
		return this;
	}

	/**
	 * Lets each thread that owns a showing dialog (one made on another thread is dismissed on that thread) handle
	 * what was already posted to it, then the app run until it is idle: the screen is then what the phone shows.
	 */
	private void dialogThreads() throws Exception {
		for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
			Handler owner = ReflectionHelpers.getField(d, "mHandler");
			if (!d.isShowing() || owner.getLooper() == Looper.getMainLooper())
				continue;
			CountDownLatch handled = new CountDownLatch(1);
			if (owner.post(handled::countDown)) // a thread busy for longer would still show it
				handled.await(5, TimeUnit.SECONDS);
		}
		settle();
	}

	/** Lets the app and its threads run, the clock going on, until the condition holds or the seconds pass. */
	public boolean waitFor(BooleanSupplier condition, double seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			settle();
		}
		return true;
	}

	/** The toasts shown since the last call. */
	public List<String> toasts() {
		List<String> texts = new ArrayList<>();
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			View v = shown.get(toasts).getView();
			texts.add(String.valueOf(v instanceof TextView ? ((TextView) v).getText() : ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text")));
		}
		return texts;
	}

	private void take(String step) throws Exception {
		int colon = step.indexOf(':');
		String verb = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
		String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
		String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
		switch (verb) {
		case "click": { // a view with no click of its own passes the tap to the clickable view or list row that holds it
			View v = find(key);
			while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
				v = (View) v.getParent();
			if (!v.isClickable() && v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int row = list.getPositionForView(v);
				list.performItemClick(v, row, list.getItemIdAtPosition(row));
			} else
				v.performClick();
			break;
		}
		case "longclick":
			find(key).performLongClick();
			break;
		case "swipe": { // swipe:ID=left|right, a finger drawn from the view's middle to its edge
			View v = find(key);
			float x = v.getWidth() / 2f, y = v.getHeight() / 2f, to = x + ("left".equals(value) ? -x : x);
			long t = android.os.SystemClock.uptimeMillis();
			for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1 }, { MotionEvent.ACTION_UP, 1 } }) {
				MotionEvent m = MotionEvent.obtain(t, t + e[1] * 100, e[0], e[1] == 0 ? x : to, y, 0);
				v.dispatchTouchEvent(m);
				m.recycle();
			}
			break;
		}
		case "drag": { // drag:ID=FROM,TO, a finger put on row FROM of a list (on the row's view ID, or its middle when ID is the list) drawn to row TO's middle
			View v = find(key);
			AdapterView<?> list = v instanceof AdapterView ? (AdapterView<?>) v : null;
			for (View p = v; list == null; p = (View) p.getParent())
				if (p.getParent() instanceof AdapterView)
					list = (AdapterView<?>) p.getParent();
			int from = Integer.parseInt(value.split(",")[0]), to = Integer.parseInt(value.split(",")[1]);
			View row = list.getChildAt(from - list.getFirstVisiblePosition());
			View handle = v == list ? row : row.findViewById(v.getId());
			android.graphics.Rect at = new android.graphics.Rect();
			handle.getDrawingRect(at);
			list.offsetDescendantRectToMyCoords(handle, at);
			View target = list.getChildAt(to - list.getFirstVisiblePosition());
			float x = at.exactCenterX(), y = at.exactCenterY(), toY = (target.getTop() + target.getBottom()) / 2f;
			long t = android.os.SystemClock.uptimeMillis();
			for (int i = 0; i <= 6; i++) { // down, five moves, up
				int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				MotionEvent m = MotionEvent.obtain(t, t + i * 50, action, x, y + (toY - y) * Math.min(i, 5) / 5, 0);
				list.dispatchTouchEvent(m);
				m.recycle();
			}
			break;
		}
		case "type":
			((TextView) find(key)).setText(value);
			break;
		case "check": // a tap: a compound button turns itself over when clicked
			if (!(find(key) instanceof android.widget.CompoundButton))
				((Checkable) find(key)).toggle();
			find(key).performClick();
			break;
		case "pick": {
			View v = find(key);
			int row = Integer.parseInt(value);
			if (v instanceof Spinner) {
				((Spinner) v).setSelection(row);
			} else if (v instanceof android.widget.NumberPicker) { // ROW is the value
				((android.widget.NumberPicker) v).setValue(row);
			} else {
				AdapterView<?> list = (AdapterView<?>) v;
				View child = list.getChildAt(row - list.getFirstVisiblePosition());
				if (child == null) // a row scrolled out of sight, as the user would scroll to it
					child = list.getAdapter().getView(row, null, list);
				list.performItemClick(child, row, list.getItemIdAtPosition(row));
			}
			break;
		}
		case "dialog":
			clickDialog(arg);
			break;
		case "set":
			set(find(key), value);
			break;
		case "key": { // pressed and let go, as a keyboard does
			int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + value);
			View v = find(key);
			v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
			v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
			break;
		}
		case "back": { // the back key, to the open dialog or else to the top activity, which may take it itself
			Dialog d = topDialog();
			for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP }) {
				android.view.KeyEvent e = new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK);
				if (d != null)
					d.dispatchKeyEvent(e);
				else
					top().dispatchKeyEvent(e);
			}
			break;
		}
		case "wait":
			waitFor(() -> false, Double.parseDouble(arg));
			break;
		case "start": {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = new Intent().setClassName(app, arg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (android.app.Service.class.isAssignableFrom(Class.forName(arg)))
				app.startService(intent);
			else
				app.startActivity(intent);
			break;
		}
		case "broadcast": {
			Intent intent = new Intent(arg);
			if (arg.startsWith("android.bluetooth.device.action.")) // the system names the device: the dongle
				intent.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Dongle.MAC));
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
			break;
		}
		case "widget": // the home screen: the provider's widget is placed once, then the view is tapped
			widget(key).findViewById(id(value)).performClick();
			break;
		case "notification": { // the newest notification whose text holds the argument is tapped
			List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (String.valueOf(shown.get(i).extras.getCharSequence(Notification.EXTRA_TEXT)).contains(arg)) {
					shown.get(i).contentIntent.send();
					return;
				}
			}
			throw new IllegalArgumentException("no notification " + arg);
		}
		case "push": // the back end's stand-in pushes the JSON message to TO ("" for all)
			Phone.server.push(key, (ObjectNode) new ObjectMapper().readTree(value));
			break;
		case "engine": // the car: the dongle reports the engine on or off
			Phone.dongle.setEcuStatus("on".equals(arg) ? 3 : 1);
			break;
		case "dtc": // the car: the fault codes the dongle has stored, e.g. dtc:P0300,C1611 (dtc: for none)
			Phone.dongle.faultCodes.clear();
			for (String code : arg.split(","))
				if (!code.trim().isEmpty())
					Phone.dongle.faultCodes.add(code.trim());
			break;
		case "drive": // the car: speed (km/h) and rpm, as KMH,RPM
			Phone.dongle.drive(Float.parseFloat(arg.split(",")[0]), Float.parseFloat(arg.split(",")[1]));
			break;
		case "reply":
			if (outside == null)
				throw new IllegalStateException("no other app was asked for a result");
			shadowOf(outsideFrom.get()).receiveResult(outside, Integer.parseInt(key), value.isEmpty() ? null : new Intent().setData(android.net.Uri.parse(value)));
			outsideFrom.start().resume();
			outside = null;
			break;
		case "pair":
			Phone.pairDongle(key, value.isEmpty() ? "C000000" : value);
			break;
		case "assign":
			Phone.assignVehicle(key, value);
			break;
		case "notice": // the back end: notice:TITLE=TEXT, guide:TITLE=TEXT (an entry of the usage guide)
			Phone.server.state.addNotice(key, value);
			break;
		case "guide":
			Phone.server.state.addGuide(key, value);
			break;
		case "repair": // the back end: a repair record of today for the plate, repair:PLATE=CATEGORY,WON
			Phone.server.state.addRepair(key, value.split(",")[0], Integer.parseInt(value.split(",")[1].trim()));
			break;
		case "firmware": // the back end gets a newer firmware, vehicle DB (for the dongle's vehicle) or app version
			Phone.server.state.addFirmware(arg);
			break;
		case "db": {
			String[] fields = Phone.dongle.dbInfo.clone();
			fields[3] = arg;
			Phone.server.state.addDb(fields);
			break;
		}
		case "app":
			Phone.server.state.appVersion = arg;
			break;
		case "alarm": {
			ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
			ShadowAlarmManager.ScheduledAlarm next = null;
			for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
				if (next == null || due(a) < due(next))
					next = a;
			if (next == null)
				throw new IllegalStateException("no alarm is set");
			alarms.fireAlarm(next);
			break;
		}
		default:
			throw new IllegalArgumentException("unknown step " + verb);
		}
	}

	private static void set(View v, String value) {
		String[] p = value.split("[-:]");
		if (v instanceof android.widget.DatePicker)
			((android.widget.DatePicker) v).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		else if (v instanceof android.widget.TimePicker) {
			((android.widget.TimePicker) v).setHour(Integer.parseInt(p[0]));
			((android.widget.TimePicker) v).setMinute(Integer.parseInt(p[1]));
		} else
			((android.widget.ProgressBar) v).setProgress(Integer.parseInt(value));
	}

	/** How long until the alarm goes off: wall-clock and elapsed-time alarms compared on one clock. */
	private static long due(ShadowAlarmManager.ScheduledAlarm a) {
		boolean rtc = a.type == android.app.AlarmManager.RTC || a.type == android.app.AlarmManager.RTC_WAKEUP;
		return a.triggerAtTime - (rtc ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime());
	}

	private int id(String name) {
		Application app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** The home screen's widget of the provider class, placed with its provider info's initial layout if not there yet. */
	public View widget(String provider) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		ComponentName cn = new ComponentName(app, provider);
		int[] ids = manager.getAppWidgetIds(cn);
		if (ids.length == 0) {
			XmlResourceParser info = app.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA)
					.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
			while (info.next() != XmlResourceParser.START_TAG)
				;
			int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
			@SuppressWarnings("unchecked")
			Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) Class.forName(provider);
			ids = new int[] { shadowOf(manager).createWidget(cls, layout) };
		}
		return shadowOf(manager).getViewFor(ids[0]);
	}

	private void clickDialog(String which) {
		Dialog d = topDialog();
		if (d instanceof android.app.AlertDialog) {
			int button = "positive".equals(which) ? android.app.AlertDialog.BUTTON_POSITIVE
					: "negative".equals(which) ? android.app.AlertDialog.BUTTON_NEGATIVE
					: "neutral".equals(which) ? android.app.AlertDialog.BUTTON_NEUTRAL : 0;
			if (button != 0) {
				((android.app.AlertDialog) d).getButton(button).performClick();
				return;
			}
		}
		if (d == null)
			throw new IllegalStateException("no dialog is open");
		View v = findText(d.getWindow().getDecorView(), which);
		if (v == null)
			throw new IllegalStateException("no button " + which);
		v.performClick();
	}

	private View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown())
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Finds a shown view by id name (or by its text) in the open dialog, else in the top activity. */
	public View find(String name) {
		int id = id(name);
		Dialog d = topDialog();
		List<View> roots = new ArrayList<>();
		if (d != null)
			roots.add(d.getWindow().getDecorView());
		roots.add(top().getWindow().getDecorView());
		for (View root : roots) {
			View v = id != 0 ? root.findViewById(id) : null;
			if (v == null)
				v = findText(root, name);
			if (v != null)
				return v;
		}
		throw new IllegalArgumentException("no view " + name + " on the screen");
	}

	public Dialog topDialog() {
		Dialog latest = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && (activityOf(d) == null || (!stack.isEmpty() && activityOf(d) == top())))
				latest = d;
		return latest;
	}

	/** The activity whose window the dialog is in (its owner, else the one it was made with), or null: it shows over that one only. */
	private static Activity activityOf(Dialog d) {
		Context c = d.getOwnerActivity() != null ? d.getOwnerActivity() : d.getContext();
		while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper)
			c = ((android.content.ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void launch(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Does what the system does between steps: runs the queue, starts activities the app asked for, ends finished ones. */
	public void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ended()) { // its activities go with it, with no callbacks
				stack.clear();
				return;
			}
			boolean changed = false;
			// the shadow hands the started activities back newest first; the system starts them in order
			List<Intent> started = new ArrayList<>();
			for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity())
				started.add(0, i);
			for (Intent next : started) {
				if (next.getComponent() == null) {
					ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
					if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
						others.add(next);
						org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
						if (asked != null && asked.requestCode >= 0) { // a plain start (-1) waits for nothing
							// the other app's activity covers the asking one until it answers
							outside = next;
							outsideFrom = stack.get(stack.size() - 1);
							outsideFrom.pause().stop();
						}
						System.out.println("-- the system would open: " + next);
						continue;
					}
					next.setClassName(app, info.activityInfo.name);
				}
				launch(next);
				changed = true;
			}
			// an activity that finished while another was started over it ends too
			for (int i = stack.size() - 2; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					stack.remove(i).destroy();
					changed = true;
				}
			}
			if (!stack.isEmpty() && top().isFinishing()) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				Activity finished = done.get();
				done.pause().stop().destroy();
				if (!stack.isEmpty()) {
					Activity parent = top();
					if (shadowOf(finished).getResultCode() != 0 || shadowOf(finished).getResultIntent() != null) {
						Intent request = finished.getIntent();
						shadowOf(parent).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
					}
					stack.get(stack.size() - 1).start().resume();
				}
				changed = true;
			}
			if (!changed)
				break;
		}
	}

	/**
	 * Lets go the views removed with an animation (a fragment's page going out): on the phone the frame drawn at
	 * the animation's end drops them; here the animation ends with no frame drawn, and they would stay drawn.
	 */
	private static void dropLeavingViews(View v) {
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dropLeavingViews(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Whether the app's process has ended itself (Process.killProcess). */
	public boolean ended() {
		return org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	/** The screen as text: the top activity's shown views with id, class, text and checked state, and the open dialog. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		if (stack.isEmpty())
			return ended() ? "(the app's process has ended: the phone shows its home screen)\n" : "(the app has no activity open)\n";
		out.append("activity ").append(top().getClass().getName()).append('\n');
		dump(top().getWindow().getDecorView(), 1, out);
		Dialog d = topDialog();
		if (d != null) {
			out.append("dialog ").append(d.getClass().getSimpleName()).append('\n');
			dump(d.getWindow().getDecorView(), 1, out);
		}
		return out.toString();
	}

	private void dump(View v, int depth, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = "";
		if (v.getId() > 0) {
			try {
				id = v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				id = "";
			}
		}
		StringBuilder line = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			line.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
		if (v instanceof Checkable)
			line.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			line.append(" rows=").append(((AdapterView<?>) v).getAdapter().getCount());
		if (!id.isEmpty() || line.length() > 0) {
			out.append("  ".repeat(depth)).append(id.isEmpty() ? "" : "#" + id + " ").append(v.getClass().getSimpleName()).append(line).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), depth + 1, out);
		}
	}

	/** Saves the screen, with the open dialog over it, as a PNG, as the phone shows it once the pages' animations are over. */
	public void save(File file) {
		if (stack.isEmpty())
			return;
		Dialog d = topDialog();
		View root = top().getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0)
			return;
		dropLeavingViews(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		if (d != null && d.getWindow().getDecorView().getWidth() > 0) {
			View dv = d.getWindow().getDecorView();
			canvas.save();
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			System.out.println("-- screen not saved: " + e);
		}
	}
}
