/*
 * Opens the code reader from the springboard, feeds the capture screen a decoded QR result and
 * hands its result back to the screen that asked for it. A link is shown in QRLink's web view, and
 * its bookmark choices open it in a browser or e-mail it. Plain text is shown in a dialog instead.
 */
package com.library.directed.android.newreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.library.directed.android.CarUser;
import com.library.directed.android.MoreUser;
import com.library.directed.android.R;
import com.library.directed.android.RootTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The code reader: scan, then open, bookmark or e-mail the link. */
@RunWith(RobolectricTestRunner.class)
public class CodeReaderTest {

	/**
	 * Set by scan so that the tests can find the screen shown after the reader answers.
	 */
	private RootTab root;

	/** Taps Code Reader and lets the reader decode a code with the text. */
	private void scan(String text) throws Exception {
		root = MoreUser.more();
		CarUser.tapIcon(MoreUser.board(), "Code Reader");
		Intent request = MoreUser.started();
		// The springboard starts the reader with this custom SCAN action, not by naming the class.
		assertEquals("com.library.directed.android.newreader.SCAN", request.getAction());
		CaptureActivity reader = MoreUser.open(CaptureActivity.class, request);
		// Only the text and format matter here, so the raw bytes and result points are null.
		reader.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE));
		// A decode finishes the reader, and its result must exist before answer passes it back.
		assertTrue(reader.isFinishing());
		MoreUser.answer(request, reader);
	}

	@Test
	public void scannedLinkOpensAndIsBookmarkedAndEmailed() throws Exception {
		// A loopback link, so loading it in the web view reaches no outside host.
		String link = "http://127.0.0.1/car/web/help?from=qr";
		scan(link);
		Activity qr = CarUser.shown(root);
		assertEquals(QRLink.class, qr.getClass());
		assertEquals(link, shadowOf((WebView) qr.findViewById(R.id.webView)).getLastLoadedUrl());

		CarUser.tap(qr, R.id.qr_bookmark);
		// The same list dialog is reused: the second bookmark tap below picks its item 1 through
		// this reference.
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		choice.getListView().performItemClick(null, 0, 0); // Open in Browser
		Intent browser = MoreUser.started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(link), browser.getData());

		CarUser.tap(qr, R.id.qr_bookmark);
		choice.getListView().performItemClick(null, 1, 1); // Email Link
		// The e-mail intent arrives wrapped in a chooser, and the send intent is read from its
		// EXTRA_INTENT.
		Intent mail = MoreUser.started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void scannedTextIsShownInADialog() throws Exception {
		scan("PARK LEVEL 3");
		// Text that is not a link ends up in the dialog's editable field.
		AlertDialog shown = (AlertDialog) CarUser.dialog();
		assertEquals("PARK LEVEL 3", ((EditText) shown.findViewById(R.id.username_edit)).getText().toString());
	}
}
