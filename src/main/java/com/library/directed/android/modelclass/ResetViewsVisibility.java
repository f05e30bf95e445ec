/*
 * Single-method callback interface; implementers decide what happens when onReset is invoked.
 */
package com.library.directed.android.modelclass;

public interface ResetViewsVisibility {
    void onReset();
}
