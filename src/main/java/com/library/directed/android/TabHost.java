package com.library.directed.android;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.library.directed.android.utils.ConfigurationChange;
import com.library.directed.android.utils.ViperActivityGroup;

/**
 * The tab host of RootTab (id tabhost in root_tab). A tap on a tab first asks the screen shown in
 * the current tab: when that screen implements ConfigurationChange it gets
 * checkConfigurationChange(index, true) and switches later through changeTab; otherwise the tab
 * changes at once. The layout must hold a {@link TabWidget} with id android:id/tabs and a
 * FrameLayout with id android:id/tabcontent.
 */
public class TabHost extends android.widget.TabHost {

	/** Set when the Home tab is to show the car controls on its next resume. */
	public static boolean HomeTapClicked = true;
	/** Set by the map screens when they pause, so the track group rebuilds its page. */
	public static boolean drewTrackPage = false;
	/** The tab shown before the last changeTab. */
	public static int lastTabpressed = 0;
	/** The tab asked for by the last changeTab. */
	public static int currentTabPressed = 0;

	public TabHost(Context context) {
		super(context);
	}

	public TabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public TabWidget getTabWidget() {
		return (TabWidget) super.getTabWidget();
	}

	/**
	 * Adds the tab, then routes taps on its indicator through onTabClicked instead of switching
	 * directly.
	 */
	@Override
	public void addTab(TabSpec tabSpec) {
		super.addTab(tabSpec);
		final int index = getTabWidget().getTabCount() - 1;
		getTabWidget().getChildTabViewAt(index).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClicked(index);
			}
		});
	}

	/**
	 * Switches to tab index. clicked tells that the user tapped the tab: the Home tab then shows
	 * the car controls, and the content takes the focus as after a platform tab tap.
	 */
	public void changeTab(int index, boolean clicked) {
		lastTabpressed = getCurrentTab();
		currentTabPressed = index;
		if (clicked && index == 0) {
			HomeTapClicked = true;
		}
		setCurrentTab(index);
		if (clicked) {
			getTabContentView().requestFocus(View.FOCUS_FORWARD);
		}
	}

	private void onTabClicked(int index) {
		Activity screen = getCurrentScreen();
		if (screen instanceof ConfigurationChange) {
			((ConfigurationChange) screen).checkConfigurationChange(index, true);
		} else {
			changeTab(index, true);
		}
	}

	/**
	 * The activity shown in the current tab: the top of its group's history when the tab holds a
	 * ViperActivityGroup, else the tab's own activity. Null when none is known.
	 */
	private Activity getCurrentScreen() {
		if (mLocalActivityManager == null || getCurrentTabTag() == null) {
			return null;
		}
		Activity tabActivity = mLocalActivityManager.getActivity(getCurrentTabTag());
		if (tabActivity instanceof ViperActivityGroup) {
			ViperActivityGroup group = (ViperActivityGroup) tabActivity;
			if (group.localActivityManager == null || group.historyArray == null
					|| group.historyArray.isEmpty()) {
				return null;
			}
			return group.localActivityManager.getActivity(group.getActivityId());
		}
		return tabActivity;
	}

	/**
	 * The tab strip of this host. In root_tab it is declared as
	 * &lt;view class="com.library.directed.android.TabHost$TabWidget" android:id="@android:id/tabs" .../&gt;.
	 */
	public static class TabWidget extends android.widget.TabWidget {

		/** True while focusCurrentTabWithoutModifyingCurrentTab's drawing is on the strip. */
		private boolean showingOther;
		/** The tab drawn as selected by focusCurrentTabWithoutModifyingCurrentTab. */
		private int shownTab;
		/** The tab drawn as not selected meanwhile. */
		private int hiddenTab;

		public TabWidget(Context context) {
			super(context);
		}

		public TabWidget(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Draws tab index as the selected, focused one and tab currentIndex as not selected,
		 * while the host keeps its current tab and content. The next tab change draws the real
		 * selection again.
		 */
		public void focusCurrentTabWithoutModifyingCurrentTab(int index, int currentIndex) {
			restoreSelection();
			if (index < 0 || index >= getTabCount() || currentIndex < 0
					|| currentIndex >= getTabCount()) {
				return;
			}
			getChildTabViewAt(currentIndex).setSelected(false);
			View tab = getChildTabViewAt(index);
			tab.setSelected(true);
			tab.requestFocus();
			shownTab = index;
			hiddenTab = currentIndex;
			showingOther = true;
		}

		@Override
		public void setCurrentTab(int index) {
			restoreSelection();
			super.setCurrentTab(index);
		}

		@Override
		public void removeAllViews() {
			showingOther = false;
			super.removeAllViews();
		}

		private void restoreSelection() {
			if (showingOther) {
				showingOther = false;
				getChildTabViewAt(shownTab).setSelected(false);
				getChildTabViewAt(hiddenTab).setSelected(true);
			}
		}
	}
}
