package com.library.directed.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.library.directed.android.modelclass.Cars;
import com.library.directed.android.newreader.CaptureActivity;
import com.library.directed.android.utils.CarTabActivityGroup;
import com.library.directed.android.utils.Helper;
import com.library.directed.android.utils.ParseResponse;
import com.norlera.viperconnect.AppHost;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CarService;

/** Choose the active vehicle, how to buy, rename and picture, car info and VIN. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

	/** A text of the app's resources. */
	static String s(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	static String selected() {
		return Helper.getInstance(ViperApplication.sAppContext).getSelectedDevice(3);
	}

	/** The Cars tab lists the account's cars; a tap makes one active, the header thumb steps on. */
	@Test
	public void choosingACarMakesItTheActiveOne() throws Exception {
		RootTab root = CarUser.loggedIn();
		CarUser.tab(root, 1);
		Activity cars = CarUser.shown(root);
		ListView list = (ListView) cars.findViewById(R.id.ListView01);
		assertEquals(Arrays.asList("My Sedan", "Family Van", "Old Truck"), AppHost.texts(list));
		assertEquals("My Sedan", selected());

		list.performItemClick(list.getChildAt(1), 1, 1);
		CarUser.settle();
		assertEquals(0, RootTab.tabHost.getCurrentTab());
		assertEquals("Family Van", selected());

		Activity home = CarUser.shown(root);
		home.findViewById(R.id.thumbimage).performClick();
		CarUser.waitFor(() -> "Old Truck".equals(selected()));
		assertTrue(HomeTab.class.isInstance(home));
	}

	/** Before login the Cars tab offers How to Buy; the phone's zip picks the dealer page. */
	@Test
	public void howToBuyOpensTheDealerPageOfThePhonesZip() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.7793);
		here.setLongitude(-122.4193);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		RootTab root = CarUser.entered();
		CarUser.tab(root, 1);
		CarUser.tap(CarUser.shown(root), R.id.Button02);

		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DealerBuy.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("dealerbuy");
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1/car/web/howtobuy\\?zipcode=\\d{5}"));
		Activity dealer = Robolectric.buildActivity(DealerBuy.class, web).setup().get();
		assertEquals("How to Buy", ((TextView) dealer.findViewById(R.id.ImageView05)).getText().toString());
		assertEquals(url, shadowOf((WebView) dealer.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** Opens My Vehicle of the first car from the Cars tab. */
	static Activity myVehicle(RootTab root) throws Exception {
		CarUser.tab(root, 1);
		ListView list = (ListView) CarUser.shown(root).findViewById(R.id.ListView01);
		list.getChildAt(0).findViewById(R.id.thumbnail).performClick();
		CarUser.settle();
		return CarUser.shown(root);
	}

	/** Taps the row of the list that shows the text, scrolled to if need be. */
	static void item(Activity a, int listId, String text) throws Exception {
		ListView list = (ListView) a.findViewById(listId);
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			seen.addAll(AppHost.texts(row));
			if (AppHost.texts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				CarUser.settle();
				return;
			}
		}
		throw new AssertionError(text + " not in " + seen);
	}

	/** Types into the entry field of the dialog showing and presses its first button. */
	static void enter(String text) throws Exception {
		((EditText) CarUser.dialog().findViewById(R.id.username_edit)).setText(text);
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
	}

	/** The Back key, as the tab group gets it. */
	static void back(Activity group) throws Exception {
		group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CarUser.settle();
	}

	/** Hands a result to the tab group that asked for it, as the platform does. */
	static void result(RootTab root, String tab, int requestCode, Intent data) throws Exception {
		ReflectionHelpers.callInstanceMethod(ActivityGroup.class, root, "dispatchActivityResult",
				ClassParameter.from(String.class, tab), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "test"));
		CarUser.settle();
	}

	/** The car is renamed on the server and in the list; a picked picture becomes its thumbnail. */
	@Test
	public void renameAndPictureAreKeptForTheCar() throws Exception {
		RootTab root = CarUser.loggedIn();
		Activity vehicle = myVehicle(root);
		assertEquals(MyVehicle.class, vehicle.getClass());
		item(vehicle, R.id.vehicle_operations, s(R.string.editcarname));
		enter("Blue Sedan");
		assertEquals("Blue Sedan", CarService.state("4660000101").get("name"));
		assertEquals("Blue Sedan", selected());

		assertNull(Helper.getInstance(vehicle).selectimage());
		item(vehicle, R.id.vehicle_operations, s(R.string.car_image));
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo,
				new ByteArrayInputStream(png.toByteArray()));
		result(root, "CarTab", 1, new Intent().setData(photo));
		assertNotNull(Helper.getInstance(vehicle).selectimage());

		back(CarTabActivityGroup.carTabActivityGroup);
		assertEquals(Arrays.asList("Blue Sedan", "Family Van", "Old Truck"),
				AppHost.texts(CarUser.shown(root).findViewById(R.id.ListView01)));
	}

	/**
	 * The plan bought on the web portal: the server records it, the user closes the portal page and
	 * goes back to the Home tab, which reloads the cars and their plans.
	 */
	static void buyPlan(RootTab root, String deviceId, String plan) throws Exception {
		CarService.setPlan(deviceId, plan);
		LaunchWebview.sWebUrl = "http://127.0.0.1/car/web/help";
		Activity portal = Robolectric.buildActivity(LaunchWebview.class,
				new Intent().putExtra("fromactivity", "Home")).setup().get();
		CarUser.tap(portal, R.id.close);
		CarUser.tab(root, 2);
		CarUser.tab(root, 0);
		CarUser.waitFor(() -> {
			List<Cars> cars = ViperApplication.cars;
			if (cars != null)
				for (Cars car : new ArrayList<Cars>(cars))
					if (car.deviceId.equals(deviceId) && plan.equals(car.planName))
						return true;
			return false;
		});
		CarUser.settle();
	}

	/** The values of the Car Info rows, in order. */
	static List<String> carInfo(Activity info) {
		return AppHost.texts(info.findViewById(R.id.car_info_list));
	}

	/** Shows a bar code of the text to the camera of the code reader, as its preview frame. */
	static void showBarCode(CaptureActivity reader, String text) throws Exception {
		SurfaceView preview = (SurfaceView) reader.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(reader, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The sensor frame is landscape and turned a quarter for the portrait screen, so the bars run
		// along the frame's rows.
		BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, size.height - 40, 1);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				int along = size.height - 1 - y - 20;
				boolean dark = along >= 0 && along < bars.getWidth() && bars.get(along, 0);
				frame[x + y * size.width] = (byte) (dark ? 0 : 255);
			}
		shadowOf(camera).invokePreviewCallback(frame);
		CarUser.waitFor(() -> reader.isFinishing());
	}

	/** Car Info shows the asset details; a year is edited and a VIN read by the code reader is saved. */
	@Test
	public void carDetailsAreEditedAndTheVinScanned() throws Exception {
		RootTab root = CarUser.loggedIn();
		item(myVehicle(root), R.id.vehicle_operations, s(R.string.car_info));
		Activity info = CarUser.shown(root);
		assertEquals(CarInfo.class, info.getClass());
		CarUser.waitFor(() -> carInfo(info).contains("Accord"));
		assertEquals(Arrays.asList("The AirId is ", "35910100001", "Make:", "Honda", "Model:", "Accord", "Year:", "2012",
				"VIN:", "1HGCP2F31CA000001", "Motor Club Membership Status:", "Not Registered"), carInfo(info).subList(0, 12));
		// the footer says what the motor club row says
		assertEquals("My Sedan is not registered for a motor club membership.",
				((TextView) info.findViewById(R.id.car_info_footer)).getText().toString());

		item(info, R.id.car_info_list, "Year:");
		enter("2013");
		assertEquals("2013", carInfo(info).get(7));

		item(info, R.id.car_info_list, "VIN:");
		WebView link = (WebView) CarUser.dialog().findViewById(R.id.webview);
		shadowOf(link).getWebViewClient().shouldOverrideUrlLoading(link, "http://scan");
		CarUser.settle();
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.library.directed.android.newreader.SCAN", scan.getAction());
		CaptureActivity reader = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		showBarCode(reader, "1HGCP2F31CA000099");
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		result(root, "CarTab", 0, null);
		assertEquals("1HGCP2F31CA000099",
				((EditText) CarUser.dialog().findViewById(R.id.username_edit)).getText().toString());
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1HGCP2F31CA000099", carInfo(info).get(9));

		// read again from the server
		back(CarTabActivityGroup.carTabActivityGroup);
		item(CarUser.shown(root), R.id.vehicle_operations, s(R.string.car_info));
		Activity again = CarUser.shown(root);
		CarUser.waitFor(() -> carInfo(again).contains("Accord"));
		assertEquals(Arrays.asList("2013", "VIN:", "1HGCP2F31CA000099"), carInfo(again).subList(7, 10));
	}

	/**
	 * Car Info rules: an international plan has no motor club row (the plan is read before the rows
	 * are chosen); a year needs four digits, else nothing is sent; an entry "2" opens the subscription page.
	 */
	@Test
	public void carInfoFollowsThePlanAndChecksTheYear() throws Exception {
		RootTab root = CarUser.loggedIn();
		buyPlan(root, "4660000101", "International Basic");
		item(myVehicle(root), R.id.vehicle_operations, s(R.string.car_info));
		Activity info = CarUser.shown(root);
		CarUser.waitFor(() -> carInfo(info).contains("Accord"));
		assertEquals(Arrays.asList("The AirId is ", "35910100001", "Make:", "Honda", "Model:", "Accord", "Year:", "2012",
				"VIN:", "1HGCP2F31CA000001"), carInfo(info));

		item(info, R.id.car_info_list, "Year:");
		enter("12");
		assertEquals(s(R.string.msg_year_validation), CarUser.alertMessage());
		assertEquals("2012", carInfo(info).get(7));

		// "2" handed to doAction opens the subscription page (ParseResponse) instead, with the last push's text
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(PushManager.ACTION_PUSH_RECEIVED).setClass(app, PushManager.shared().getIntentReceiver())
				.putExtra(PushManager.EXTRA_ALERT, "Your SmartStart plan ends in 7 days"));
		CarUser.press(AlertDialog.BUTTON_POSITIVE);
		item(info, R.id.car_info_list, "Year:");
		enter("2");
		Activity page = AppHost.follow(root);
		assertEquals(ParseResponse.class, page.getClass());
		assertEquals("Your SmartStart plan ends in 7 days", ((TextView) page.findViewById(R.id.response)).getText().toString());
	}

	/** Car Info whose read fails says so, and a tap on a row then opens nothing. */
	@Test
	public void carInfoThatCouldNotBeReadIgnoresTaps() throws Exception {
		RootTab root = CarUser.loggedIn();
		Activity vehicle = myVehicle(root);
		CarService.outage(true);
		item(vehicle, R.id.vehicle_operations, s(R.string.car_info));
		Activity info = CarUser.shown(root);
		String error = CarUser.alertMessage();
		assertTrue(error, error.contains("error 31"));
		item(info, R.id.car_info_list, "Make:");
		assertEquals(error, CarUser.alertMessage());
	}

	/** A rename the server refuses (the session ended) keeps the old name and says why. */
	@Test
	public void renameRefusedByTheServerKeepsTheName() throws Exception {
		RootTab root = CarUser.loggedIn();
		Activity vehicle = myVehicle(root);
		CarService.expireSessions();
		item(vehicle, R.id.vehicle_operations, s(R.string.editcarname));
		enter("Blue Sedan");
		assertEquals("Your session has expired. Please log in again (error 20).", CarUser.alertMessage());
		assertEquals("My Sedan", CarService.state("4660000101").get("name"));
		assertEquals("My Sedan", selected());
	}
}
