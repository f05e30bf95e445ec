// Stand-in for the maps SDK's SupportMapFragment: a support-v4 Fragment with a plain view, holding a
// GoogleMap stand-in that keeps what the code puts on it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new FrameLayout(inflater.getContext());
        return map.view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
