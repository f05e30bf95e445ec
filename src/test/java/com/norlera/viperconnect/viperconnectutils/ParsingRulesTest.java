/*
 * Checks, under Robolectric with native graphics, how AppParser.parseLoginSummary turns a login
 * reply in JSON into a LoginResponse, and how EcopV.getImages splits an ECOPV clip into Bitmap
 * frames. The clip helper builds the clip's bytes by hand from JPEGs made by jpeg, so each test
 * sets the frame count, end code, delay and frame lengths itself. getImages leaves its end code on
 * the EcopV singleton and stores the delay in the "viperhome_credentials" preferences under
 * "TimeDelay", which is where the clip test reads them back.
 */
package com.norlera.viperconnect.viperconnectutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.norlera.viperconnect.modelclass.LoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/** The home side's reply parsing: the login summary and the ECOPV clip format. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParsingRulesTest {

	@Test
	public void loginSummaryKeepsServersOnlyForResponseZero() throws Exception {
		// Response comes as the string "0" and is read as int 0, "TRUE" becomes true, and an empty
		// InstallationSite stays "" rather than null.
		LoginResponse ok = AppParser.getInstance().parseLoginSummary("{\"Response\":\"0\",\"UserReadTermsAndConditions\":\"TRUE\","
				+ "\"Value\":[{\"Response\":\"0\",\"Value\":{\"Id\":\"77\",\"InstallationSite\":\"\",\"ServerDns\":\"d\",\"ServerName\":\"n\",\"Type\":\"1\"}}]}");
		assertEquals(0, ok.Response);
		assertTrue(ok.UserReadTermsAndConditions);
		assertEquals("77", ok.response.get(0).id);
		assertEquals("", ok.response.get(0).installationSite);

		// Response "2" with one empty server entry gives an empty server list, and the missing
		// terms flag reads as false.
		LoginResponse refused = AppParser.getInstance().parseLoginSummary("{\"Response\":\"2\",\"Value\":[{}]}");
		assertEquals(2, refused.Response);
		assertTrue(refused.response.isEmpty());
		assertFalse(refused.UserReadTermsAndConditions);
	}

	/**
	 * A 4x4 bitmap in one colour, encoded at quality 90, serves as one frame.
	 */
	private static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Header: 8-byte tag, image count in 2 hex digits, end-code byte, delay in 4 hex digits. */
	private static byte[] clip(int count, int endCode, int delay, byte[]... images) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("ECOPV001".getBytes("UTF-8"));
		// The count is two uppercase hex digits, so 2 is written as "02".
		out.write(String.format("%02X", count).getBytes("UTF-8"));
		// The end code is one raw byte, not text, because write(int) keeps only the low 8 bits.
		out.write(endCode);
		// The delay is four hex digits, so 500 is written as "01F4".
		out.write(String.format("%04X", delay).getBytes("UTF-8"));
		for (byte[] image : images) {
			// Each frame starts with its length in eight hex digits, so an empty frame writes
			// "00000000".
			out.write(String.format("%08X", image.length).getBytes("UTF-8"));
			out.write(image);
		}
		return out.toByteArray();
	}

	@Test
	public void clipGivesItsFramesEndCodeAndDelay() throws Exception {
		EcopV ecopV = EcopV.getInstance();
		ArrayList<Bitmap> frames = ecopV.getImages(clip(2, 0, 500, jpeg(0xFFFF0000), jpeg(0xFF0000FF)));
		assertEquals(2, frames.size());
		assertEquals(EcopV.EndCode.EndCode_NotLast, ecopV.endCode);
		// The delay is read back as the decimal string "500", although the header held "01F4".
		assertEquals("500", RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).getString("TimeDelay", null));

		// an unknown end code counts as the last clip; a zero length ends the frames early
		frames = ecopV.getImages(clip(3, 7, 10, jpeg(0xFF00FF00), new byte[0]));
		// The header claims 3 frames but only two entries follow, and the call still returns, so
		// reading stops at the zero length before the missing third entry is reached.
		assertEquals(1, frames.size());
		assertEquals(EcopV.EndCode.EndCode_IsLast, ecopV.endCode);
	}
}
