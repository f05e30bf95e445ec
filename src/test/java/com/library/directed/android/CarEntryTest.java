package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C1, C4: the car part entered from the dashboard, and the SmartStart login. */
@RunWith(RobolectricTestRunner.class)
public class CarEntryTest {

	@Test
	public void loginFromSettingsLoadsTheVehicles() throws Exception {
		RootTab root = CarUser.loggedIn();
		assertTrue(CarUser.shown(root) instanceof HomeTab);
		assertEquals(3, ViperApplication.cars.size());
	}
}
