/*
 * Callback taking an item index and whether that item is checked.
 */
package com.library.directed.android.utils;

public interface ConfigurationChange {
	public void checkConfigurationChange(final int index, boolean checkedPosition);
}
