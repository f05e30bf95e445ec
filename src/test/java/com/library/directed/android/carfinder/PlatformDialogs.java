package com.library.directed.android.carfinder;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

/**
 * Activity.showDialog as the platform runs it: a new dialog is created (onCreate, so its views
 * exist) before onPrepareDialog, and onPrepareDialog runs before every show. Robolectric's own
 * version prepares the dialog once, before it is created.
 */
@Implements(Activity.class)
public class PlatformDialogs extends ShadowActivity {
	@RealObject
	Activity real;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = ReflectionHelpers.callInstanceMethod(Activity.class, real, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			if (dialog == null)
				return false;
			ReflectionHelpers.callInstanceMethod(dialog, "dispatchOnCreate", ClassParameter.from(Bundle.class, null));
			dialogs.put(id, dialog);
		}
		ReflectionHelpers.callInstanceMethod(Activity.class, real, "onPrepareDialog", ClassParameter.from(int.class, id),
				ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
		dialog.show();
		return true;
	}
}
