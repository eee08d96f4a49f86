/*
 * Walks the main screen's tabs as a user would, through the App driver on a 411 by 891 dp screen,
 * checking what reaches the back end and what shows on screen. Setup registers one vehicle, marks
 * the firmware as checked now, launches the app, and keeps the vehicle's server record for the
 * assertions. steps runs a batch of steps and waits for any progress dialog to close, so
 * assertions run after the server round trip. dragRow sends a down, move and up touch to reorder a
 * list row. The tests cover the clinic tab, consumables and the black-box video list.
 */
package kr.co.telvovo.viewcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;
import host.App;
import host.BackEndServer;
import host.Phone;
import host.PhoneServices;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import kr.co.telvovo.viewcar.blackbox.VideoPlayer;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The jobs on the main screen's tabs, as a user takes them, with the dongle's and the back end's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class, qualifiers = "w411dp-h891dp")
public class MainScreenJobsTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private App app;
	/**
	 * The registered vehicle's server record. Its repairs, reservations, items and item records
	 * are what the tests fill and check.
	 */
	private BackEndServer.Vehicle vehicle;

	@Before
	public void phone() throws Exception {
		Phone.setUp(ctx);
		Phone.registerVehicle(ctx);
		vehicle = Phone.server.state.vehicles.get(0);
		// the firmware was checked today, so no check of its own runs on the server meanwhile
		ctx.getSharedPreferences("12GA3456", Context.MODE_PRIVATE).edit().putLong("vid_fw_version_check_date", System.currentTimeMillis()).commit();
		app = new App().launch();
	}

	@After
	public void off() {
		Phone.tearDown();
	}

	private String text(String id) {
		return ((TextView) app.find(id)).getText().toString();
	}

	/** Takes the steps, then waits for the app's server work (its progress dialog) to end. */
	private void steps(String... steps) throws Exception {
		app.step(steps);
		// Fails if a dialog is still open when the wait ends.
		assertTrue(app.waitFor(() -> app.topDialog() == null, 10));
	}

	@Test
	public void clinicShowsMyShopCallsItAndListsTheServersRepairRecords() throws Exception {
		// Puts one repair record on the server, with a payment and one work item, for the clinic
		// tab to list.
		vehicle.repairs.add((ObjectNode) new ObjectMapper().readTree("{\"lRepairRecord\":{\"createdDate\":\"2026-11-02 10:00:00\","
				+ "\"totalPayment\":150000},\"lRepairWork\":[{\"category_name\":\"Brake pads\"}]}"));
		steps("click:tab_clinic");
		assertEquals("Hana Motors", text("select_center"));
		assertEquals("12 Sejong-daero, Seoul", text("text_center_address"));
		// The payment is shown grouped with a comma and followed by a currency word. The screen
		// dump is the failure message.
		assertTrue(app.screen(), app.screen().contains("\"2026-11-02 10:00:00\"") && app.screen().contains("\"Brake pads\"")
				&& app.screen().contains("\"150,000 won\""));
		app.step("click:btn_call");
		assertEquals("Call Hana Motors?", text("text_detail"));
		// Clicks the dialog's yes button directly, then reads the started call intent from the
		// application's shadow.
		app.find("buttonYes").performClick();
		Intent call = shadowOf(ctx).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02-1234-5678", call.getDataString());
	}

	@Test
	public void clinicBooksOnlyALaterTimeThenModifiesAndCancelsTheBooking() throws Exception {
		// A day three days ahead is one the booking accepts.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 3);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(later.getTime());
		// Stores two shop staff names separated by a semicolon for the staff picker. Index 1 later
		// picks the second name.
		ctx.getSharedPreferences("12GA3456", Context.MODE_PRIVATE).edit().putString("vid_repairshop_user", "Kim Jin;Lee Min").commit();
		steps("click:tab_clinic");
		// Opening and cancelling the pickers keeps the default date and time, so booking fails
		// with the date error and nothing reaches the server.
		steps("click:btn_clinic_book", "click:button_change_date", "dialog:Cancel", "click:button_change_time", "dialog:Cancel",
				"click:btn_book");
		assertEquals(app.top().getString(R.string.error_book_date), app.toasts().get(0));
		assertTrue(vehicle.reservations.isEmpty());

		// Picks the later day, 10:30, the second staff member and a request text, then books.
		steps("click:button_change_date", "set:datePicker=" + day, "dialog:Cancel", "click:button_change_time", "set:timePicker=10:30",
				"dialog:Cancel", "click:button_change_man", "pick:alarm_list=1", "dialog:Cancel", "type:request_contents=Oil leak",
				"click:btn_book");
		assertEquals(1, vehicle.reservations.size());
		JsonNode booked = vehicle.reservations.get(0);
		assertEquals(day + " 10:30", booked.get("reservationDate").getTextValue());
		assertEquals("Oil leak", booked.get("contents").getTextValue());
		assertEquals("Lee Min", booked.get("repairshopUserNAME").getTextValue());
		// The booking carries the server id of the first shop on the server.
		assertEquals(Phone.server.state.shops.get(0).get("serverid"), booked.get("repairshopID"));
		assertTrue(app.screen(), app.screen().contains("\"" + day + " 10:30\""));

		// the booking's row opens it for a change
		steps("click:table_row");
		assertEquals(day, text("select_date"));
		assertEquals("Oil leak", text("request_contents"));
		// Moving the time to 11:00 and confirming updates the same reservation, both on the server
		// and on screen.
		steps("click:button_change_time", "set:timePicker=11:00", "dialog:Cancel", "click:btn_modify", "dialog:Yes");
		assertEquals(day + " 11:00", vehicle.reservations.get(0).get("reservationDate").getTextValue());
		assertTrue(app.screen(), app.screen().contains("\"" + day + " 11:00\""));

		// Confirming the cancel image removes the reservation, and the tab shows its
		// no-reservation text.
		steps("click:image_1", "dialog:Yes");
		assertTrue(vehicle.reservations.isEmpty());
		assertEquals(app.top().getString(R.string.no_repair_reservation), text("text_1"));
	}

	@Test
	public void clinicSearchFindsShopsAndRegistersOneAsMine() throws Exception {
		// Adds a second shop to the server for the search to find.
		ObjectNode dasol = Phone.server.state.addShop("Dasol Auto", "7 Mapo-daero, Seoul", "0298765432", "Park Su", "R777777");
		// A search with no match leaves the result list hidden.
		steps("click:tab_clinic", "click:button_serach", "type:editTextSearch=Nowhere", "key:editTextSearch=ENTER", "wait:1");
		assertFalse(app.find("listViewShop").isShown());

		app.step("type:editTextSearch=Dasol", "key:editTextSearch=ENTER");
		assertTrue(app.waitFor(() -> app.find("listViewShop").isShown(), 5));
		// Only the matching shop is listed.
		assertEquals(1, ((AdapterView<?>) app.find("listViewShop")).getCount());
		app.step("click:button_shop_info");
		assertEquals("Dasol Auto", text("text_shop_name"));
		assertEquals("0298765432", text("change_clinic_tel"));
		app.step("click:button_register");
		// Registering sets the vehicle's shop to this shop's server id, and the device record's
		// repairShopID to its code.
		assertTrue(app.waitFor(() -> vehicle.repairShopId == dasol.get("serverid").getIntValue(), 5));
		assertEquals("R777777", Phone.server.state.devices.get(Phone.dongle.serial).get("repairShopID").getTextValue());
	}

	@Test
	public void consumablesAddListReorderRefreshAndKeepHistory() throws Exception {
		// Confirming without a name is refused, with the name prompt shown as a toast.
		steps("click:tab_supply", "click:btn_add", "click:add_supply_item_ok");
		assertEquals(app.top().getString(R.string.supply_item_add_input_item_name), app.toasts().get(0));
		// A 10000 km cycle with the seekbar at 30 means 10000 * 30 / 100 = 3000 used and 10000 -
		// 3000 = 7000 left. The server stores the 7000 as itemValue.
		steps("type:add_supply_item_name=Engine oil", "type:add_supply_item_replace_cycle=10000", "set:supply_item_seekbar=30",
				"click:add_supply_item_ok");
		// 30 % of the cycle is used
		assertEquals(7000, vehicle.items.get(0).get("itemValue").getIntValue());
		assertEquals(10000, vehicle.items.get(0).get("itemMax").getIntValue());
		assertEquals("Left 7,000 km", text("run_out"));
		assertEquals("Used 3,000 km", text("run_now"));
		// The second item keeps the default seekbar and goes to the top of the list.
		steps("click:btn_add", "type:add_supply_item_name=Wiper", "type:add_supply_item_replace_cycle=5000", "click:add_supply_item_ok");
		// a new item comes first
		assertEquals("Wiper", text("supply_name"));

		// edit: the row is dragged by its handle below the other, and the order is kept for the plate
		app.step("click:btn_edit");
		// Drags the first row onto the second, so Engine oil comes first again.
		dragRow((ViewGroup) app.find("listView"), 0, 1);
		app.step("click:btn_edit_complete");
		assertEquals("Engine oil", text("supply_name"));
		// The saved order for the plate lists item ids 0 then 1.
		assertEquals("[0,1]", ctx.getSharedPreferences("12GA3456", Context.MODE_PRIVATE).getString("vid_supply_list_id", null));

		// the server's values are fetched again on update
		vehicle.items.get(0).put("itemValue", 2500);
		steps("click:button_update");
		// After the server value changes to 2500, the refreshed list shows 2,500 left.
		assertEquals("Left 2,500 km", text("run_out"));

		// the item's history, marked replaced, then changed
		steps("click:button_detail");
		assertEquals("Engine oil", text("repair_item"));
		// The history first shows 0km. Marking the item replaced adds a record shown as 2km and
		// resets the server value to the full 10000.
		assertTrue(app.waitFor(() -> app.screen().contains("\"0km\""), 5));
		steps("click:btn_replace_done", "dialog:Yes");
		assertTrue(app.waitFor(() -> app.screen().contains("\"2km\""), 5));
		assertEquals(10000, vehicle.items.get(0).get("itemValue").getIntValue());
		// There are now two history records for item 0 on the server.
		assertEquals(2, vehicle.itemRecords.stream().filter(h -> h.get("itemIdx").getTextValue().equals("0")).count());
		steps("click:supply_item_modify", "type:add_supply_item_name=Engine oil 5W30", "type:add_supply_item_replace_cycle=12000",
				"click:add_supply_item_ok");
		// Changing the name and the cycle together stores both.
		assertEquals("Engine oil 5W30", vehicle.items.get(0).get("itemNm").getTextValue());
		assertEquals(12000, vehicle.items.get(0).get("itemMax").getIntValue());
		assertEquals("Engine oil 5W30", text("repair_item"));
	}

	@Test
	public void aConsumablesNameAloneIsChangedKeepingWhatIsLeft() throws Exception {
		steps("click:tab_supply", "click:btn_add", "type:add_supply_item_name=Engine oil", "type:add_supply_item_replace_cycle=10000",
				"set:supply_item_seekbar=30", "click:add_supply_item_ok");
		// Changing only the name keeps the remaining 7000.
		steps("click:button_detail", "click:supply_item_modify", "type:add_supply_item_name=Engine oil 5W30", "click:add_supply_item_ok");
		assertEquals("Engine oil 5W30", vehicle.items.get(0).get("itemNm").getTextValue());
		assertEquals(7000, vehicle.items.get(0).get("itemValue").getIntValue());
	}

	/** The user's finger: a row taken by its handle, moved onto another row and let go. */
	private void dragRow(ViewGroup list, int from, int to) throws Exception {
		// Maps the handle's bounds into the list's coordinates so the touch lands on the handle.
		View handle = list.getChildAt(from).findViewById(R.id.button_drag);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(handle, r);
		View target = list.getChildAt(to);
		// Presses at the handle's center, then moves and lifts at the vertical middle of the
		// target row.
		int[][] moves = { { MotionEvent.ACTION_DOWN, r.centerY() }, { MotionEvent.ACTION_MOVE, target.getTop() + target.getHeight() / 2 },
				{ MotionEvent.ACTION_UP, target.getTop() + target.getHeight() / 2 } };
		// All three events share one time.
		long t = SystemClock.uptimeMillis();
		for (int[] e : moves) {
			MotionEvent m = MotionEvent.obtain(t, t, e[0], r.centerX(), e[1], 0);
			list.dispatchTouchEvent(m);
			// Each event is recycled after dispatch, since obtain takes it from a pool.
			m.recycle();
		}
		app.settle();
	}

	@Test
	public void blackBoxListsTheVideosAndPlaysOne() throws Exception {
		// Writes a 1 KB file into the folder the black-box tab lists.
		File video = new File("/mnt/sdcard/viewcar/video/REC01.avi");
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[1024]);
		try {
			app.step("click:tab_blackbox");
			// The vehicle selector shows the plate and the model.
			assertEquals("12GA3456 | Sonata YF 2.0", text("select_vehicle"));
			assertTrue(app.screen(), app.screen().contains("\"REC01.avi\""));
			// the row of the file
			((View) app.find("REC01.avi").getParent()).performClick();
			app.settle();
			assertEquals(VideoPlayer.class, app.top().getClass());
			// The player screen's content view holds the VideoView as its first child, and its
			// shadow gives the path that was opened.
			VideoView player = (VideoView) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(video.getPath(), shadowOf(player).getVideoPath());
		} finally {
			// Deleted even when an assertion fails, so no file is left for later tests.
			video.delete();
		}
	}
}
