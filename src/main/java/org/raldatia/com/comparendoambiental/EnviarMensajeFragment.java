/*
 * Second-to-last step of the report: a step indicator at position 3 and a description box. The box
 * starts with the option text given to newInstance followed by ": ", or, when that text is empty,
 * with the description saved in MainActivity.DESCRIPCION. onStop writes the box back to
 * DESCRIPCION, so the text survives leaving and returning. The button moves on by calling
 * MainActivity.siguientFragment(3, "").
 */
package org.raldatia.com.comparendoambiental;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EnviarMensajeFragment extends Fragment {


    EditText editText;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param texto The chosen option, or "" to restore the saved description.
     * @return A new instance of fragment EnviarMensajeFragment.
     */
    public static EnviarMensajeFragment newInstance(String texto) {
        EnviarMensajeFragment fragment = new EnviarMensajeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, texto);
        fragment.setArguments(args);
        System.out.println("newInstance UbicacionFragment");
        return fragment;
    }
    private static final String ARG_SECTION_NUMBER = "section_number";

    public EnviarMensajeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_envia_mensaje, container, false);
        // With no arguments the text stays empty, which selects restore mode below.
        String texto= "";
        if (getArguments() != null) {
            texto = getArguments().getString(ARG_SECTION_NUMBER);
        }
        LinearLayout linearLayout =(LinearLayout)rootView.findViewById(R.id.linearLayout2);
        linearLayout.addView(new StepsView(getActivity(),3));

        rootView.findViewById(R.id.buttonSiguiente).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).siguientFragment(3,"");
            }
        });


        editText = (EditText)rootView.findViewById(R.id.editTextDescripcion);
         // Example: newInstance("Basura") prefills "Basura: ", while newInstance("") shows the
         // saved description, or an empty box if none is saved.
         if("".equals(texto)) {
             if (MainActivity.DESCRIPCION != null)
                 editText.setText(MainActivity.DESCRIPCION);
         }
        else
             editText.setText(texto+": ");

        System.out.println("onCreateView UbicacionFragment");
        return rootView;
    }
    @Override
    public void onStop() {
        super.onStop();
        // editText is assigned in onCreateView, which the lifecycle runs before onStop, so the
        // box's current text is saved each time the fragment stops.
        MainActivity.DESCRIPCION = editText.getText().toString();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        System.out.println("onAttach UbicacionFragment");
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

}
