package com.library.directed.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tabs and activity groups as on a device (robolectric.properties of this package lists these
 * shadows). Robolectric's own TabHost, TabSpec and ActivityGroup shadows keep tabs in a list and
 * start no tab content, and its ActivityThread cannot start embedded activities; here the
 * platform's TabHost code runs, and LocalActivityManager starts each child with a Robolectric
 * controller, its parent set to the group, keeping the platform's single-mode rules: one child
 * resumed, the same intent shows the same child, CLEAR_TOP or another activity makes a new one,
 * SINGLE_TOP or a single launch mode gets onNewIntent, a stopped child is restarted. Managed dialogs are created and prepared as the platform does.
 * Managed cursors are kept by the platform's Activity, which deactivates them on a stop and requeries
 * them on a restart (Robolectric's own keeps them in a list of its own and does neither).
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * Activity.showDialog as the platform runs it: a new dialog is created (its onCreate, which
	 * builds an AlertDialog's views) before onPrepareDialog, and onPrepareDialog runs on every show.
	 * Robolectric's own prepares a dialog once, before it is created, so screens that look up a
	 * dialog's views there, or put in a new message, would find none or show the old one.
	 */
	@Implements(Activity.class)
	public static class Screen extends ShadowActivity {
		@RealObject
		Activity screen;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
			ReflectionHelpers.setField(ShadowActivity.class, this, "lastShownDialogId", id);
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				dialog = ReflectionHelpers.callInstanceMethod(Activity.class, screen, "onCreateDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
				if (dialog == null)
					return false;
				ReflectionHelpers.callInstanceMethod(Dialog.class, dialog, "dispatchOnCreate",
						ClassParameter.from(Bundle.class, null));
				dialogs.put(id, dialog);
			}
			ReflectionHelpers.callInstanceMethod(Activity.class, screen, "onPrepareDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
					ClassParameter.from(Bundle.class, args));
			dialog.show();
			return true;
		}

		@Implementation
		protected void startManagingCursor(Cursor c) {
			reflector(Managed.class, screen).startManagingCursor(c);
		}

		@Implementation
		protected void stopManagingCursor(Cursor c) {
			reflector(Managed.class, screen).stopManagingCursor(c);
		}
	}

	@ForType(Activity.class)
	interface Managed {
		@Direct
		void startManagingCursor(Cursor c);

		@Direct
		void stopManagingCursor(Cursor c);
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Screen {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		private static final int STOPPED = 1, CREATED = 2, STARTED = 3, RESUMED = 4, DESTROYED = 5;
		@RealObject
		LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
		private final Map<String, Integer> states = new LinkedHashMap<>();
		private String resumed;
		private int groupState = CREATED;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = children.get(id);
			if (resumed != null && !resumed.equals(id) && groupState == RESUMED)
				move(resumed, STARTED);
			if (c != null) {
				Activity a = c.get();
				if (a.getClass().getName().equals(intent.getComponent().getClassName())) {
					if (launchMode(intent) != ActivityInfo.LAUNCH_MULTIPLE
							|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
						move(id, STARTED);
						c.newIntent(intent);
						return show(id);
					}
					if (a.getIntent().filterEquals(intent) && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
						a.setIntent(intent);
						return show(id);
					}
				}
				move(id, DESTROYED);
			}
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				c = Robolectric.buildActivity(type, intent);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent());
			Shadows.shadowOf(c.get()).setParent(parent());
			ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
			children.remove(id);
			children.put(id, c);
			states.put(id, 0);
			return show(id);
		}

		private Window show(String id) {
			move(id, groupState);
			resumed = id;
			return children.get(id).get().getWindow();
		}

		private int launchMode(Intent intent) {
			try {
				return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
			} catch (Exception e) {
				return ActivityInfo.LAUNCH_MULTIPLE;
			}
		}

		private Activity parent() {
			return ReflectionHelpers.getField(real, "mParent");
		}

		/** Brings the child to the state, through the states between, as the platform does. */
		private void move(String id, int to) {
			ActivityController<? extends Activity> c = children.get(id);
			int s = states.get(id);
			if (s == DESTROYED)
				return;
			if (s == 0) {
				c.create();
				s = CREATED;
			}
			if (to == DESTROYED) {
				if (s == RESUMED)
					c.pause();
				if (s >= STARTED)
					c.stop();
				c.destroy();
				states.put(id, DESTROYED);
				return;
			}
			if (s == CREATED && to >= STARTED) {
				c.start().postCreate(null);
				s = STARTED;
			}
			if (s == STOPPED && to >= STARTED) {
				c.restart(); // a stopped child is restarted, as the platform's performRestartActivity does
				s = STARTED;
			}
			if (s == STARTED && to == RESUMED) {
				c.resume().postResume();
				s = RESUMED;
			}
			if (s == RESUMED && to <= STARTED) {
				c.pause();
				s = STARTED;
			}
			if (s == STARTED && to == CREATED) {
				c.stop();
				s = STOPPED;
			}
			states.put(id, s);
		}

		/** Marks the child finishing, as the platform does (Activity.finish() would finish the group). */
		private static void finishing(Activity a) {
			ReflectionHelpers.setField(Activity.class, a, "mFinished", true);
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = children.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return resumed == null ? null : getActivity(resumed);
		}

		@Implementation
		protected String getCurrentId() {
			return resumed;
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> c = children.get(id);
			if (c == null)
				return null;
			if (finish)
				finishing(c.get());
			move(id, DESTROYED);
			children.remove(id);
			states.remove(id);
			if (id.equals(resumed))
				resumed = null;
			return c.get().getWindow();
		}

		@Implementation
		protected void removeAllActivities() {
			for (String id : new ArrayList<>(children.keySet()))
				destroyActivity(id, true);
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			groupState = RESUMED;
			if (resumed != null)
				move(resumed, RESUMED);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			groupState = STARTED;
			if (resumed != null) {
				if (finishing)
					finishing(children.get(resumed).get());
				move(resumed, STARTED);
			}
		}

		@Implementation
		protected void dispatchStop() {
			groupState = CREATED;
			for (String id : children.keySet())
				move(id, CREATED);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			List<String> ids = new ArrayList<>(children.keySet());
			for (String id : ids) {
				if (finishing)
					finishing(children.get(id).get());
				move(id, DESTROYED);
			}
			children.clear();
			states.clear();
			resumed = null;
		}
	}
}
