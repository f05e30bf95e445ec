/*
 * Launch activity that starts BaseActivity in a fresh task, clearing any existing one, and then
 * finishes itself so it does not stay on the back stack.
 */
package com.norlera.viperconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlera.viperconnect.R;

public class RootActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);
		Intent intent = new Intent(RootActivity.this, BaseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		RootActivity.this.finish();
	}
}
