/*
 * Custom header bar that inflates its own layout into itself and provides setters for the title
 * text, the header image and the bar background. The constructor has to run first because it looks
 * up the image and text views that every setter writes to. It also applies a font loaded from the
 * app assets to the title. setImageHeader changes the image view's background, while
 * setImageSource changes the picture it shows.
 */
package com.norlera.viperconnect.viperconnectutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlera.viperconnect.R;
import com.norlera.viperconnect.ViperHomeApplication;

@SuppressLint("HandlerLeak")
public class AppHeader extends RelativeLayout implements View.OnClickListener {

    private ImageView mHeader;
    private TextView mHeaderText;
    private LinearLayout mThumbImage;

    public AppHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with the application context, not the passed one. Attaching it to
        // this makes the inflated views children of the header, which is why findViewById below
        // can find them.
        LayoutInflater infService = (LayoutInflater) ViperHomeApplication.getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infService.inflate(R.layout.app_header_viperhome, this, true);
        mHeader = (ImageView) findViewById(R.id.header);
        mHeaderText = (TextView) findViewById(R.id.HeaderText);
        Typeface typeface = Typeface.createFromAsset(ViperHomeApplication.getAppContext().getAssets(),
                "fonts/helvetica-neue.ttf");
        mHeaderText.setTypeface(typeface);
        mThumbImage = (LinearLayout) findViewById(R.id.refresh);
    }

    /**
     * This method is used to change the background image
     *
     * @param context
     * @param drawableId
     */
    public void changeHeaderBackground(Context context, int drawableId) {
        // This replaces the background of the whole header layout, not the background of the image
        // view.
        this.setBackgroundDrawable(context.getResources().getDrawable(drawableId));
    }

    /**
     * This method is used to set the header text
     *
     * @param headerText
     */
    public void setHeaderText(String headerText) {
        mHeaderText.setText(headerText);

    }

    public void setImageHeader(int id) {
        mHeader.setBackgroundResource(id);
    }

    public void setImageSource(int sourcePath) {
        mHeader.setImageResource(sourcePath);

    }

    /**
     * This method is used to hide or show the header image
     *
     * @param change
     */
    public void changeHeaderVisibility(boolean change) {
        // True hides the image with INVISIBLE, so it still keeps its space in the layout; false
        // shows it again.
        if (change) {
            mHeader.setVisibility(INVISIBLE);
        } else {

            mHeader.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

    }

}
