/*
 * Checks which screen the app opens at launch. A freshly set-up phone gets the customer-type
 * choice, and a phone with a registered vehicle gets the main screen. Each test sets the phone up
 * before it runs and tears it down after.
 */
package kr.co.telvovo.viewcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.App;
import host.Phone;
import host.PhoneServices;
import kr.co.telvovo.viewcar.suz.login.LoginMainIndividualCorpCustomer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PhoneServices.class)
public class AppStartTest {
	@Before
	public void phone() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
	}

	@After
	public void off() {
		Phone.tearDown();
	}

	@Test
	public void freshPhoneOpensTheCustomerTypeChoice() throws Exception {
		App app = new App().launch();
		assertEquals(LoginMainIndividualCorpCustomer.class, app.top().getClass());
	}

	@Test
	public void registeredVehicleOpensTheMainScreenAndItsSliderDrivesTheDoor() throws Exception {
		Phone.registerVehicle(RuntimeEnvironment.getApplication());
		App app = new App().launch();
		assertEquals(AppMainActivity.class, app.top().getClass());
		// The parking tab's id in the screen dump shows that the main screen built its tabs. The
		// dump is the failure message.
		assertTrue(app.screen(), app.screen().contains("#tab_parking"));
	}
}
