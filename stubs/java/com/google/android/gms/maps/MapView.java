// Stand-in for the maps SDK's MapView: a plain FrameLayout (subclassed by utils.MyMap).
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
