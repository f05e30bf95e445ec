package com.library.directed.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

/**
 * Launch screen offering login or a trial that leads to registration.
 * 
 */
public class LaunchScreen extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launchscreen);

		Button Login = (Button) findViewById(R.id.login);
		Login.setOnClickListener(this);

		Button tryit = (Button) findViewById(R.id.tryit);
		tryit.setOnClickListener(this);

		// Records in the default preferences, where RootTab reads it, that this screen has been shown.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		editor.putBoolean("launch", true);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			Intent hscreen = new Intent(LaunchScreen.this, RootTab.class);
			hscreen.putExtra("launch", true);
			hscreen.putExtra("IS_FROM_SECURITY_LOCK", true);
			startActivity(hscreen);
			finish();
		} else if (v.getId() == R.id.tryit) {
			// IS_REGISTER false sends the user to registration. True opens the tabs with
			// isregisterpage set.
			boolean login = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext())
					.getBoolean("IS_REGISTER", false);

			if (!login) {
				Intent hscreen = new Intent(LaunchScreen.this,
						RegisterPage.class);
				startActivity(hscreen);
				finish();
			} else {
				Intent hscreen = new Intent(LaunchScreen.this, RootTab.class);
				hscreen.putExtra("launch", true);

				SharedPreferences register = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

				// Obtain the shared Preferences , get an editor to alter it ,
				// write
				// the changes.
				// That done.> Redirect user to appropriate activities
				SharedPreferences.Editor spe = register.edit();
				spe.putBoolean("isregisterpage", true);
				spe.commit();
				hscreen.putExtra("IS_FROM_SECURITY_LOCK", true);
				// Unlike the other branches, this one does not call finish, so the launch screen
				// stays on the back stack.
				startActivity(hscreen);
			}
		}
	}
}
