/*
 * Tests the video screens. Each test first resets HomeService, then uses HomeUser to log in, tap
 * views and wait for conditions. An account on an unpaid plan sees its cameras but is refused the
 * video. The demo camera plays its asset clips 0 and 1 in order. A paid account records a live
 * session of three clips, which then appears in the history. Clips are compared by their first
 * frame, through the shadow description of a Bitmap.
 */
package com.norlera.viperconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.norlera.viperconnect.AppHost;
import com.norlera.viperconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.HomeClips;
import standin.HomeService;

/** Camera list behind the account plan, live video from a camera (and the demo camera's clips). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Before
	public void seed() {
		HomeService.reset();
	}

	@Test
	public void unpaidAccountSeesItsCamerasButIsRefusedTheVideo() throws Exception {
		// On the default plan the camera list opens, but tapping a camera stays on VideoList and
		// shows the premium-plan message.
		Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.video);
		assertTrue(HomeUser.screen(app) instanceof VideoList);
		ListView cameras = (ListView) app.findViewById(R.id.cameralist);
		assertEquals(Arrays.asList("Porch Camera", "Garage Camera"), AppHost.texts(cameras));

		HomeUser.tapRow(cameras, "Porch Camera");
		assertTrue(HomeUser.screen(app) instanceof VideoList);
		assertEquals(app.getString(R.string.premimum_plandemo_video), HomeUser.alertMessage());
		// OK on the plan dialog leads back to the start screen the user chose (Home)
		HomeUser.pressOk();
		assertTrue(HomeUser.screen(app) instanceof HomeControl);
	}

	@Test
	public void demoCameraPlaysItsClipsInOrder() throws Exception {
		// Only DontShowAgain and the start screen are saved, with no account details, and the demo
		// camera is still in the list.
		RuntimeEnvironment.getApplication().getSharedPreferences("viperhome_credentials", 0).edit()
				.putBoolean("DontShowAgain", true).putString("startscreen", "Home").commit();
		final Activity app = AppHost.launch();
		HomeUser.tap(app, R.id.video);
		HomeUser.tapRow((ListView) app.findViewById(R.id.cameralist), app.getString(R.string.demo_camera));
		HomeUser.tap(app, R.id.startstopbutton);
		HomeUser.pressOk();
		final ImageView video = (ImageView) app.findViewById(R.id.videoimage);
		// Waits until the image holds an AnimationDrawable, meaning the first clip has been built
		// and set.
		HomeUser.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.getDrawable() instanceof AnimationDrawable;
			}
		});
		// Kept so the next wait can tell a new clip by object identity, not by content.
		final Drawable first = video.getDrawable();
		assertTrue(sameFrame(first, "0.ECOPV"));
		// once clip 0 has played, clip 1 follows
		HomeUser.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.getDrawable() != first && video.getDrawable() instanceof AnimationDrawable;
			}
		});
		assertTrue(sameFrame(video.getDrawable(), "1.ECOPV"));
		HomeUser.tap(app, R.id.startstopbutton);
		assertEquals(app.getString(R.string.record), ((Button) app.findViewById(R.id.startstopbutton)).getText().toString());
	}

	/** Whether the clip's first frame is decoded from the first image of the demo asset. */
	private static boolean sameFrame(Drawable clip, String asset) throws Exception {
		// Reads the whole asset into memory. The loop ends when read returns -1 at the end of the
		// stream.
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		in.close();
		// The clip shown matches the asset when the descriptions of the two first-frame bitmaps
		// are equal.
		return firstFrame((AnimationDrawable) clip).equals(firstFrame(bytes.toByteArray()));
	}

	/** The first image of an ECOPV clip: after the 15-byte header, eight hex digits of length, then the JPEG. */
	private static String firstFrame(byte[] ecopv) throws Exception {
		// The length is the eight ASCII hex digits at bytes 15 to 22. For example, "00000400"
		// gives 1024, so the JPEG is bytes 23 to 1046. copyOfRange would pad with zeros if the
		// array were shorter.
		int length = Integer.parseInt(new String(ecopv, 15, 8, "US-ASCII"), 16);
		byte[] jpeg = Arrays.copyOfRange(ecopv, 23, 23 + length);
		return shadowOf(BitmapFactory.decodeByteArray(jpeg, 0, length)).getDescription();
	}

	private static String firstFrame(AnimationDrawable clip) {
		// Frame 0 must be a BitmapDrawable, or the cast fails.
		return shadowOf(((BitmapDrawable) clip.getFrame(0)).getBitmap()).getDescription();
	}

	@Test
	public void paidAccountRecordsLiveVideoFromACamera() throws Exception {
		// Plan "1" is the value this test gives the account so the camera opens VideoPlay instead
		// of the plan dialog.
		HomeService.setPlan("demo@home.test", "1");
		final Activity app = HomeUser.loggedIn();
		HomeUser.tap(app, R.id.video);
		HomeUser.tapRow((ListView) app.findViewById(R.id.cameralist), "Porch Camera");
		assertTrue(HomeUser.screen(app) instanceof VideoPlay);
		assertEquals("Porch Camera", HomeUser.header(app));

		final Button record = (Button) app.findViewById(R.id.startstopbutton);
		assertEquals(app.getString(R.string.record), record.getText().toString());
		// The button label changes from record to recording as soon as it is tapped.
		HomeUser.tap(app, R.id.startstopbutton);
		assertEquals(app.getString(R.string.recording), record.getText().toString());
		// the first clip of the session arrives and its four frames play
		HomeUser.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) app.findViewById(R.id.videoimage)).getDrawable() instanceof AnimationDrawable;
			}
		});
		final ImageView video = (ImageView) app.findViewById(R.id.videoimage);
		AnimationDrawable clip = (AnimationDrawable) video.getDrawable();
		// A session clip has four frames, each 160 pixels wide.
		assertEquals(4, clip.getNumberOfFrames());
		assertEquals(160, ((BitmapDrawable) clip.getFrame(0)).getBitmap().getWidth());

		// the session's three clips each play once, in order, and the last one ends the recording
		List<String> played = new ArrayList<String>();
		// Records each clip's first frame, then waits until the drawable changes. The loop ends
		// when the image no longer holds an AnimationDrawable, which happens after the last clip.
		while (true) {
			final Drawable shown = video.getDrawable();
			if (!(shown instanceof AnimationDrawable))
				break;
			played.add(firstFrame((AnimationDrawable) shown));
			HomeUser.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return video.getDrawable() != shown;
				}
			});
		}
		List<String> recorded = new ArrayList<String>();
		// The expected first frames come from HomeClips.clip for indexes 0, 1 and 2, with the same
		// other arguments each time. The played list must match in order and in length, so a
		// repeated or skipped clip fails.
		for (int i = 0; i < 3; i++)
			recorded.add(firstFrame(HomeClips.clip(6, i, 4, false, 300)));
		assertEquals(recorded, played);
		// After the last clip the button is back to record without a second tap.
		assertEquals(app.getString(R.string.record), record.getText().toString());
		// the stopped session was kept by the panel: it shows in the history
		HomeUser.tap(app, R.id.history);
		ListView events = (ListView) app.findViewById(R.id.videoeventlist);
		// The newest history row names the camera and the account holder, built from the
		// video_from and taken_by strings.
		assertEquals(app.getString(R.string.video_from) + "Porch Camera" + app.getString(R.string.taken_by) + "Demo User",
				AppHost.texts(events.getChildAt(0)).get(0));
	}
}
