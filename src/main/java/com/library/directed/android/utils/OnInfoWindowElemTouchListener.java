package com.library.directed.android.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/*******************************************************************************
 * HANDLE TOUCHING ELEMENTS INSIDE MARKER INFO WINDOW.......
 * USE IT FOR SETTING ANY CLICK EVENT FROM UI INSIDE MARKER INFO WINDOW .
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
    private final View view;
    private Marker marker;
    /**
     * Created at construction, so it binds to the constructing thread's looper. Confirmations run
     * on that thread, and construction needs a looper thread.
     */
    private final Handler handler=new Handler();

    public OnInfoWindowElemTouchListener(View view, Marker marker) {
        this.view = view;
        this.marker=marker;
    }
    @Override 
    public boolean onTouch(View vv, MotionEvent event) {
        //Handle touch element
        switch( event.getAction() ) {
        // The first press removes any pending click confirmation.
        case MotionEvent.ACTION_DOWN: 
        	startPress(); 
        	break;
        // Confirm the click after a short delay
        case MotionEvent.ACTION_UP:
            // The click is confirmed 150 ms after release, on the handler's thread.
            pressed=false;
            handler.postDelayed(confirmClickRunnable, 150);
            break; 
        case MotionEvent.ACTION_CANCEL:
        	// A cancelled gesture removes a pending confirmation and clears the pressed state.
        	endPress();
        	break;
        default:
        	break; 
        }   
        // Every event is consumed, so nothing passes through to views underneath.
        return true;
    } 
    private boolean pressed;
    private void startPress() {
        if (!pressed) {
            pressed=true;
            handler.removeCallbacks(confirmClickRunnable);
        }
    }
    private boolean endPress() {
        if (pressed) {
            this.pressed=false;
            handler.removeCallbacks(confirmClickRunnable);
            return true;
        } 
        else 
        	return false;
    }
    private final Runnable confirmClickRunnable=new Runnable() {
        public void run() {
            onClickConfirmed(view, marker);
        }
    };

    /**
     * This is called after a successful click
     */ 
    protected abstract void onClickConfirmed(View v, Marker marker);
}
