/*
 * Walks the More tab from a logged-in springboard through three screens in turn and checks what
 * each shows. About is checked through its view texts after the main looper has run for a second.
 * Help opens as a DealerBuy whose web view loaded the help string. The privacy page, reached from
 * Refer a Friend, loads the privacy string and closes back to referafriend.
 */
package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.norlera.viperconnect.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The About, Help and privacy pages of the More tab. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	/**
	 * Reads the URL the screen's web view was last asked to load, through Robolectric's web view
	 * shadow.
	 */
	private static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void aboutHelpAndPrivacyPolicyShowTheirPages() throws Exception {
		RootTab root = MoreUser.more();
		CarUser.tapIcon(MoreUser.board(), "About");
		Activity about = CarUser.shown(root);
		assertEquals(About.class, about.getClass());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash picture first
		assertTrue(AppHost.texts(about.getWindow().getDecorView()).toString(),
				AppHost.texts(about.getWindow().getDecorView()).contains("Viper Connect\nControl and track your car from your phone."));

		MoreUser.springboard();
		CarUser.tapIcon(MoreUser.board(), "Help");
		// Help is not shown inside the tab, so its intent is taken from the started activities and
		// the screen is built from it here.
		Intent help = MoreUser.started();
		DealerBuy helpPage = MoreUser.open(DealerBuy.class, help);
		assertEquals(helpPage.getString(R.string.help), page(helpPage));
		assertTrue(AppHost.texts(helpPage.getWindow().getDecorView()).contains("Help"));
		CarUser.tap(helpPage, R.id.close);
		assertTrue(helpPage.isFinishing());

		CarUser.tapIcon(MoreUser.board(), "Refer a Friend");
		CarUser.tap(CarUser.shown(root), R.id.privacypolicy);
		Activity privacy = CarUser.shown(root);
		assertEquals(Privacypolicy.class, privacy.getClass());
		assertEquals(privacy.getString(R.string.privacy_policy), page(privacy));
		CarUser.tap(privacy, R.id.close);
		assertEquals("referafriend", MoreUser.showing());
	}
}
