package com.library.directed.android;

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
 * Managed dialogs as Android shows them: a dialog is built and created (its views installed) once,
 * then prepared before every show. Robolectric's own shadow prepares it only when it builds it, and
 * before creating it, so a screen that looks up its dialog's views while preparing it fails there.
 * Used with @Config(shadows = AndroidDialogs.class).
 */
@Implements(Activity.class)
public class AndroidDialogs extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Override
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			if (dialog == null)
				return false;
			ReflectionHelpers.callInstanceMethod(Dialog.class, dialog, "dispatchOnCreate",
					ClassParameter.from(Bundle.class, null));
			dialogs.put(id, dialog);
		}
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
				ClassParameter.from(Bundle.class, args));
		ReflectionHelpers.setField(this, "lastShownDialogId", id);
		dialog.show();
		return true;
	}
}
