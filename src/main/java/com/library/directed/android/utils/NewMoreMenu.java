/*
 * A compound menu item, made of a button, a label and a badge, that inflates the more_new layout
 * into this RelativeLayout. Both constructors inflate the same layout and look up the same three
 * children. Each setter therefore works whichever constructor built the view.
 */
package com.library.directed.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.directed.android.R;
import com.library.directed.android.ViperApplication;

public class NewMoreMenu extends RelativeLayout {

    public Button moreImageView;
    public TextView moreText,morebadgeView;

    public NewMoreMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflater comes from the application context, not the constructor's context. With
        // attachToRoot true, the layout's views are added directly to this view.
        LayoutInflater inflater = (LayoutInflater) ViperApplication.sAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.more_new, this, true);
        moreImageView = (Button) findViewById(R.id.moreImage);
        moreText = (TextView) findViewById(R.id.moreText);
        morebadgeView = (TextView) findViewById(R.id.alertview);
    }

    public NewMoreMenu(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) ViperApplication.sAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.more_new, this, true);
        moreImageView = (Button) findViewById(R.id.moreImage);
        moreText = (TextView) findViewById(R.id.moreText);
        morebadgeView= (TextView) findViewById(R.id.alertview);
    }

    public void setMoreText(String text) {
        moreText.setText(text);
    }

    public void setMoreImage(int resId) {
        moreImageView.setBackgroundResource(resId);
    }
    public void setMoreBadge(int resId) {
        morebadgeView.setBackgroundResource(resId);
    }
    /**
     * Applies one visibility value, such as View.GONE, to all three children; the layout's own
     * visibility is not changed.
     */
    public void setMoreMenuVisiblity(int val) {
        moreImageView.setVisibility(val);
        moreText.setVisibility(val);
        morebadgeView.setVisibility(val);
    }





}
