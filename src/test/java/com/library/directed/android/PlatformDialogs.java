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
 * Activity.showDialog as the platform runs it: the dialog is created (its onCreate, which builds
 * an AlertDialog's views) before onPrepareDialog. Robolectric's own shadow calls onPrepareDialog
 * first, so a screen that looks up a dialog's views there (ViperActivity dialogs 94, 96, 97) would
 * find none. Test classes list it in @Config(shadows).
 */
@Implements(Activity.class)
public class PlatformDialogs extends ShadowActivity {

	@RealObject
	Activity real;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		ReflectionHelpers.setField(ShadowActivity.class, this, "lastShownDialogId", id);
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = ReflectionHelpers.callInstanceMethod(Activity.class, real, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			if (dialog == null)
				return false;
			ReflectionHelpers.callInstanceMethod(Dialog.class, dialog, "dispatchOnCreate",
					ClassParameter.from(Bundle.class, null));
			dialogs.put(id, dialog);
		}
		ReflectionHelpers.callInstanceMethod(Activity.class, real, "onPrepareDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
				ClassParameter.from(Bundle.class, args));
		dialog.show();
		return true;
	}
}
