/*
 * Second step of the report: a map, an editable address field and a step indicator at position 2.
 * On start it finds the child map fragment and turns on the my-location layer. It then either
 * follows location fixes to fill the address by reverse geocoding, or, when an address is already
 * saved, shows the saved LOCATION with a marker. The address field is written to
 * MainActivity.DIRECCION on pause. The button opens DescripcionDialogFragment, whose chosen option
 * is passed to MainActivity.siguientFragment(2, option) to move on.
 */
package org.raldatia.com.comparendoambiental;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class UbicacionFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set after the first fix has been geocoded and marked, so later fixes only update
     * MainActivity.LOCATION. It belongs to the instance, so a new fragment starts at false again.
     */
    private boolean IS_MARKER_ADD = false;
    EditText editTextDireccion;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static UbicacionFragment newInstance(int sectionNumber) {
        UbicacionFragment fragment = new UbicacionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // onAttach reads these arguments back without a null check, so create the fragment through
        // newInstance.
        fragment.setArguments(args);
        System.out.println("newInstance UbicacionFragment");
        return fragment;
    }
    public UbicacionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ubicacion, container, false);

        rootView.findViewById(R.id.buttonSiguiente).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction; make our own transaction so it goes on the back stack.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // The back stack entry lets Back close the dialog; show() adds the dialog in this
                // transaction and commits it.
                ft.addToBackStack(null);

                // Create and show the dialog.
                DialogFragment newFragment = new DescripcionDialogFragment();
                newFragment.show(ft, "missiles");
            }
        });
        LinearLayout linearLayout =(LinearLayout)rootView.findViewById(R.id.linearLayout3);
        linearLayout.addView(new StepsView(getActivity(),2));



        editTextDireccion = (EditText)rootView.findViewById(R.id.editTextDireccion);


        System.out.println("onCreateView UbicacionFragment");
        return rootView;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The map is looked up in this fragment's child fragment manager. The work is done in
        // onStart, which runs after onCreateView has set editTextDireccion.
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Getting Google Map
        System.out.println(mapFragment);
        // When getMap() returns null, nothing on this page is set up, including the address field
        // text.
        if(mapFragment !=null && mapFragment.getMap()!= null){
            mapFragment.getMap().setMyLocationEnabled(true);
            // getMyLocation() may be null right after the layer is enabled. A fix found here only
            // centres the camera at zoom 2, a world-scale view.
            final Location location = mapFragment.getMap().getMyLocation();
            if(location!=null){
                final LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
                mapFragment.getMap().animateCamera(CameraUpdateFactory
                        .newLatLngZoom(latLng, 2));
            }
            else {
                System.out.println("Location null");
            }
            // Location is only tracked while no address is saved, or the saved one is empty. Once
            // one is, the saved LOCATION is shown instead.
            if(MainActivity.DIRECCION==null || MainActivity.DIRECCION.isEmpty()) {
                mapFragment.getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        if (location != null) {

                            // LOCATION follows every fix while the listener is registered, even
                            // after the marker is placed.
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            MainActivity.LOCATION = latLng;
                            if (!IS_MARKER_ADD) {
                                mapFragment.getMap().animateCamera(CameraUpdateFactory
                                        .newLatLngZoom(latLng, 14));

                                try {
                                    Geocoder geocoder;
                                    List<Address> addresses;
                                    geocoder = new Geocoder(getActivity(), Locale.getDefault());

                                    // Asks for at most one address for the coordinates.
                                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // 1 tamaño de lista de string
                                    mapFragment.getMap().addMarker(new MarkerOptions()
                                                    .position(latLng)
                                                    .draggable(true)
                                    );

                                    // Any failure, including a geocoder error or an empty result
                                    // list at get(0), is caught below and leaves IS_MARKER_ADD
                                    // false, so the next fix tries again.
                                    String address = addresses.get(0).getAddressLine(0);
                                    editTextDireccion.setText(address);
                                    MainActivity.DIRECCION = address;
                                    IS_MARKER_ADD = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            System.out.println("Location null");
                        }

                    }
                });
            }
            else if(MainActivity.LOCATION!=null) {
                    // With a saved address and a known LOCATION, the map centres on it and marks
                    // it without listening for fixes. With a saved address but no LOCATION, the
                    // map stays where it is.
                    mapFragment.getMap().animateCamera(CameraUpdateFactory
                            .newLatLngZoom(MainActivity.LOCATION, 14));
                    mapFragment.getMap().addMarker(new MarkerOptions()
                                    .position(MainActivity.LOCATION)
                                    .draggable(true)
                    );
            }
            // Restores the saved address into the field; in listening mode, a geocoded address
            // from a later fix overwrites it.
            if(MainActivity.DIRECCION != null)
                editTextDireccion.setText(MainActivity.DIRECCION);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        System.out.println("onAttach UbicacionFragment");
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause also makes DIRECCION non-null, even when it is an empty string. After
        // a non-empty one, onStart restores the saved location instead of listening for fixes.
        MainActivity.DIRECCION = editTextDireccion.getText().toString();
    }

    /**
     * List of description options from R.array.opciones_descripcion.
     */
    public static class DescripcionDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("opciones")
                    .setItems(R.array.opciones_descripcion, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The 'which' argument contains the index position
                            // of the selected item
                            Resources res = getResources();
                            // The list is re-read from the same resource, so which indexes the
                            // string the user tapped.
                            String[] array = res.getStringArray(R.array.opciones_descripcion);
                            // Pops the dialog's back stack entry now, before the next step goes
                            // on it; the dismiss after this click would pop that step too.
                            dismiss();
                            ((MainActivity)getActivity()).siguientFragment(2,array[which]);
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
