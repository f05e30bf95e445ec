package com.library.directed.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.constants.AppConstants;

/**
 * Shows the message last kept from a push notification: the text stored under
 * AppConstants.PARSE_RESPONSE in the "credentials" preferences. Close leaves the screen.
 */
public class ParseResponse extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parse_response);

		String message = getSharedPreferences("credentials", Context.MODE_PRIVATE).getString(
				AppConstants.PARSE_RESPONSE, "");
		((TextView) findViewById(R.id.response)).setText(message);

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
