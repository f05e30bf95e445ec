package com.norlera.viperconnect;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app the way its users do, in its host (Robolectric): the stand-in server comes up,
 * the launcher activity runs with the manifest's Application, and the first screen is printed
 * and drawn to target/screen.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = AppHost.launch();
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : AppHost.texts(screen.getWindow().getDecorView()))
			System.out.println("  " + text);
		AppHost.screenshot(screen, new File("target/screen.png"));
		System.out.println("Picture: target/screen.png");
	}
}
