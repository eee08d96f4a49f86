package kr.co.telvovo.viewcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import host.Dongle;
import host.App;
import host.Phone;
import host.PhoneServices;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;
import kr.co.telvovo.viewcar.suz.ind.config.V2Guide;
import kr.co.telvovo.viewcar.suz.ind.config.V2Notice;
import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings menu's jobs J22-J27, from the main screen's settings button, with the dongle's and the server's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class SettingsJobsTest {
	@Before
	public void phone() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		Phone.registerVehicle(RuntimeEnvironment.getApplication());
	}

	@After
	public void off() {
		Phone.tearDown();
	}

	private static int rows(App app, String list) {
		ListView v = (ListView) app.find(list);
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	@Test
	public void noticesAndGuideComeFromTheServer() throws Exception {
		for (int i = 1; i <= 7; i++) {
			Phone.server.state.addNotice("Notice " + i, "Text " + i);
			Phone.server.state.addGuide("Guide " + i, i == 6 ? "pairing the dongle" : "Text " + i);
		}
		App app = new App().launch().step("click:button_main_config", "click:config_main_notice");
		assertEquals(V2Notice.class, app.top().getClass());
		assertTrue(app.waitFor(() -> rows(app, "notice_list") == 8, 10));
		assertTrue(app.screen(), app.screen().contains("Notice 7"));
		app.step("back", "click:button_main_config", "click:config_main_guide");
		assertEquals(V2Guide.class, app.top().getClass());
		// five a page, then the footer row asks for the next page
		assertTrue(app.waitFor(() -> rows(app, "notice_list") == 6, 10));
		app.step("pick:notice_list=5");
		assertTrue(app.waitFor(() -> rows(app, "notice_list") == 8, 10));
		// the search asks the server again from the first page
		app.step("type:edit_search_keyword=pairing", "key:edit_search_keyword=ENTER");
		assertTrue(app.waitFor(() -> rows(app, "notice_list") == 2, 10));
		assertTrue(app.screen(), app.screen().contains("\"Guide 6\""));
	}

	@Test
	public void pickingAnotherVehicleRestartsTheMainScreenOnIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Dongle second = new Dongle();
		second.serial = "JAS10112KR0009876";
		second.attach("00:11:22:AA:BB:DD");
		try {
			Phone.registerVehicle(ctx, "34NA7890", second);
			App app = new App().launch();
			Activity before = app.top();
			app.step("click:button_main_config", "click:button_open_select_car");
			assertTrue(app.screen(), app.screen().contains("rows=2"));
			app.step("pick:listview_vehicle=0");
			assertTrue(app.waitFor(() -> app.top() != before, 10));
			assertEquals(AppMainActivity.class, app.top().getClass());
			assertTrue(before.isDestroyed());
			assertEquals("12GA3456", VIDSharedPreference.getInstance(ctx).getSelectedVehicleInfo().getPlatename());
		} finally {
			second.detach();
		}
	}

	@Test
	public void personalInfoIsUploadedOnBack() throws Exception {
		App app = new App().launch().step("click:button_main_config", "click:config_main_personal", "click:personal_user_name_change",
				"type:editInput=Kim Minji", "click:buttonOK", "click:personal_user_blood_type_change", "pick:alarm_list=3",
				"click:buttonCancel", "click:personal_user_birthdate", "click:buttonYes", "click:check_gender_woman",
				"click:check_sms_receive_yes", "click:service_clause_desc_detail_btn");
		assertTrue(app.screen(), app.screen().contains("#btn_confirm"));
		app.step("click:btn_confirm", "key:BACK");
		assertEquals(AppMainActivity.class, app.top().getClass());
		assertTrue(app.waitFor(() -> !Phone.server.state.users.isEmpty(), 10));
		JsonNode user = Phone.server.state.users.get("010-1234-5678");
		assertEquals("Kim Minji", user.get("name").getTextValue());
		assertEquals("AB", user.get("blood").getTextValue());
		assertEquals("F", user.get("gender").getTextValue());
		assertTrue(user.get("birth").getTextValue().matches("\\d{8}"));
		// 0: the user takes the server's text messages
		assertEquals(0, user.get("smsaccepted").getIntValue());
	}
}
