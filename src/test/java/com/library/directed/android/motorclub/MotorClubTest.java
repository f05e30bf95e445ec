/*
 * Walks the motor club as a guest, from the springboard icon through learn more and registration
 * to the menu, the roadside and hotline screens and account plan removal. It also checks the
 * sign-up form's validation. Registration is kept in the "MotorClubRegistered" preferences under
 * isRegistered, which are cleared before each test, so every test starts unregistered. Screens are
 * reached by tapping views found by tag, after which the test settles and reads the current
 * activity.
 */
package com.library.directed.android.motorclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.library.directed.android.CarUser;
import com.library.directed.android.MoreTab;
import com.library.directed.android.MoreUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;
import com.library.directed.android.utils.NewMoreMenu;
import com.norlera.viperconnect.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The motor club: main, learn more, guest benefits and sign-up, menu, roadside, hotline, account. */
@RunWith(RobolectricTestRunner.class)
public class MotorClubTest {

	/**
	 * Set by signUp and read later through CarUser.shown for screens that replace the More page.
	 */
	private RootTab root;

	@Before
	public void notRegistered() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MotorClubRegistered", 0).edit().clear().commit();
	}

	/** Taps the motor club icon of the springboard (its name follows the app's brand). */
	private Activity club() throws Exception {
		// The label is matched by suffix because the brand prefix varies. The loop does not stop
		// at a match, so every matching icon is clicked.
		for (NewMoreMenu icon : MoreTab.morePageIcons)
			if (icon.moreText.getText().toString().endsWith("Motor Club"))
				icon.moreImageView.performClick();
		CarUser.settle();
		return MoreUser.current();
	}

	private Activity tapTag(Activity screen, String tag) throws Exception {
		// These screens' controls are found by tag on the window's view tree instead of by id.
		screen.getWindow().getDecorView().findViewWithTag(tag).performClick();
		CarUser.settle();
		return MoreUser.current();
	}

	private Activity signUp(String first, String last, String email) throws Exception {
		root = MoreUser.more();
		// Three taps in order: learn more, guest registration, then next. The last one must land
		// on the form.
		Activity screen = tapTag(tapTag(tapTag(club(), "learn_more"), "guest_registraion"), "next");
		assertEquals(GuestRegistraion.class, screen.getClass());
		((EditText) screen.findViewById(R.id.EditText01)).setText(first);
		((EditText) screen.findViewById(R.id.EditText02)).setText(last);
		((EditText) screen.findViewById(R.id.EditText03)).setText(email);
		// Returns the form so that a test can correct fields and submit again after a refusal.
		CarUser.tap(screen, R.id.Button01);
		return screen;
	}

	private static Intent started() {
		return MoreUser.started();
	}

	@Test
	public void guestSignsUpCallsRoadsideHelpAndRemovesThePlan() throws Exception {
		signUp("Pat", "Driver", "pat@example.com");
		assertEquals("Registration Complete", MoreUser.message());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		Activity menu = CarUser.shown(root);
		assertEquals(MotorClubMenu.class, menu.getClass());

		Activity roadside = tapTag(menu, "roadside_assistance");
		assertEquals(RoadsideAssistance.class, roadside.getClass());
		tapTag(roadside, "emergency");
		// The emergency button asks for confirmation first. The dial intent only follows the
		// positive answer.
		assertEquals("Are you sure you want to dial 911 emergency services?", MoreUser.message());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		Intent dial = started();
		// ACTION_DIAL with tel:911 means the number is placed in the dialer, not called.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:911"), dial.getData());

		Activity hotline = tapTag(roadside, "yes");
		assertEquals(RoadsideAssistanceHotline.class, hotline.getClass());
		// A guest sees no members-only image on the hotline.
		assertEquals(View.GONE, hotline.findViewById(R.id.ImageView02).getVisibility()); // members only
		tapTag(hotline, "guest_assistance");
		// Unlike the emergency button, guest assistance places the call directly with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL, started().getAction());

		// Registered now, the icon opens the menu; My Account shows the guest membership.
		MoreUser.springboard();
		// Now that the app is registered, the same icon leads to the menu, from which My Account
		// is tapped.
		Activity account = tapTag(club(), "my_account");
		assertEquals(MotorClubAccount.class, account.getClass());
		assertTrue(AppHost.texts(account.getWindow().getDecorView()).contains("Guest"));
		tapTag(account, "change_plan");
		assertEquals("Are you sure?", MoreUser.message());
		CarUser.press(AlertDialog.BUTTON_NEUTRAL); // No
		// Answering No leaves the stored registration in place.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MotorClubRegistered", 0).getBoolean("isRegistered", false));
		tapTag(account, "change_plan");
		CarUser.press(AlertDialog.BUTTON_POSITIVE); // Yes
		// The default here is true, so the assertion holds only if the flag was really written as
		// false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MotorClubRegistered", 0).getBoolean("isRegistered", true));
		assertEquals(MotorClubMain.class, MoreUser.current().getClass());
	}

	@Test
	public void signUpNeedsEveryFieldAndAValidEmail() throws Exception {
		// The empty last name must trigger the missing-information message before the e-mail is
		// checked.
		Activity form = signUp("Pat", "", "pat@example.com");
		assertEquals("Please provide all information", MoreUser.message());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		((EditText) form.findViewById(R.id.EditText02)).setText("Driver");
		((EditText) form.findViewById(R.id.EditText03)).setText("pat-at-example");
		CarUser.tap(form, R.id.Button01);
		assertEquals("Please Enter Valid E-mail ID", MoreUser.message());
		// Neither refused attempt stores a registration.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MotorClubRegistered", 0).getBoolean("isRegistered", false));
	}
}
