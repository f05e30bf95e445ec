/*
 * Hook that AlertTabActivityGroup.onResume calls on the embedded alerts activity.
 */
package com.library.directed.android.utils;

public interface CustomOnResume {
	public void customOnResume();
}
