/*
 * Builds a bottom bar of five image tabs by inflating R.layout.navigation_bar into this layout and
 * keeping its inner container and tabs. tooggleNavigationResource marks exactly one tab as
 * selected so its drawable state can show it. navigationVisibility hides or shows the inner
 * container. Both need the constructor to have run first, because they use the views it looked up.
 */
package com.norlera.viperconnect.viperconnectutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;

public class NavigationBar extends LinearLayout {

    private LinearLayout navigation;
    private ImageView home, video, control, history, more;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) ViperHomeApplication.getAppContext().getSystemService(infService);
        // Attaching to this view adds the inflated children here, so the findViewById calls below
        // find them.
        li.inflate(R.layout.navigation_bar, this, true);
        navigation = (LinearLayout) findViewById(R.id.menu);
        home = (ImageView) findViewById(R.id.home);
        video = (ImageView) findViewById(R.id.video);
        control = (ImageView) findViewById(R.id.control);
        history = (ImageView) findViewById(R.id.history);
        more = (ImageView) findViewById(R.id.more);

    }
    
    /**
     * The id must be one of the five tab view ids. Any other id changes nothing, and the previous
     * selection stays.
     */
    public void tooggleNavigationResource(int id){
        if (id == R.id.home) {
            home.setSelected(true);
            video.setSelected(false);
            control.setSelected(false);
            history.setSelected(false);
            more.setSelected(false);
        } else if (id == R.id.video) {
            home.setSelected(false);
            video.setSelected(true);
            control.setSelected(false);
            history.setSelected(false);
            more.setSelected(false);
        } else if (id == R.id.control) {
            home.setSelected(false);
            video.setSelected(false);
            control.setSelected(true);
            history.setSelected(false);
            more.setSelected(false);
        } else if (id == R.id.history) {
            home.setSelected(false);
            video.setSelected(false);
            control.setSelected(false);
            history.setSelected(true);
            more.setSelected(false);
        } else if (id == R.id.more) {
            home.setSelected(false);
            video.setSelected(false);
            control.setSelected(false);
            history.setSelected(false);
            more.setSelected(true);
        }
    }
    
    public void navigationVisibility(int id){
    	// 8 is the value of View.GONE, so passing GONE hides the container and frees its space.
    	// Any other value shows it, including INVISIBLE, which is 4. Only the inner container
    	// changes, not this bar.
    	if(id==8){
    		navigation.setVisibility(LinearLayout.GONE);
    	}else{
    		navigation.setVisibility(LinearLayout.VISIBLE);
    	}
    }
}
