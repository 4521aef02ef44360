// Stand-in for Google Maps' SupportMapFragment, which no registry serves here: a plain green view
// in the map's place, and a GoogleMap stand-in that lives as long as that view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(getActivity());
        View view = new View(getActivity());
        view.setBackgroundColor(0xFFA5D6A7);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.setMyLocationEnabled(false);
        map = null;
    }

    public GoogleMap getMap() {
        return map;
    }
}
