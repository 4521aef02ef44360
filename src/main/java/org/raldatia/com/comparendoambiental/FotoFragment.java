/*
 * Builds step 1's screen with a step indicator and one button that launches a picker for an image.
 * The pick comes back through onActivityResult, which writes the Uri and its decoded Bitmap into
 * MainActivity's static fields and then asks MainActivity to replace this step with the place
 * step. onAttach runs before any of this and sets the action bar title. It casts the host to
 * MainActivity and reads the arguments that newInstance stored, so the fragment must be made
 * through newInstance and hosted by MainActivity.
 */
package org.raldatia.com.comparendoambiental;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Step 1 of the flow. Its button opens the system image picker, and the picked image goes on to
 * step 2.
 */
public class FotoFragment extends Fragment {
    /**
     * Key under which newInstance stores the section number that onAttach reads back to pick the
     * title.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code that ties the picker's answer to this fragment; onActivityResult drops any
     * result that carries another code.
     */
    private static final int SELECCIONAR_IMAGEN = 1;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FotoFragment newInstance(int sectionNumber) {
        FotoFragment fragment = new FotoFragment();
        Bundle args = new Bundle();
        // The number rides in the arguments Bundle rather than in a field, so it survives the
        // framework re-creating the fragment.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The framework re-creates fragments through a public no-argument constructor, which is why
     * all state goes through setArguments in newInstance.
     */
    public FotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_foto, container, false);
        LinearLayout linearLayout =(LinearLayout)rootView.findViewById(R.id.linearLayout1);
        // The indicator is the first child of linearLayout1; the tests read its step back as 1.
        linearLayout.addView(new StepsView(getActivity(), 1));

        rootView.findViewById(R.id.buttonSiguiente).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // This is the fragment's own startActivityForResult, so the answer is routed to
                // this fragment's onActivityResult with SELECCIONAR_IMAGEN.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECCIONAR_IMAGEN);
            }
        });
        return rootView;
    }

    /**
     * A picked image is kept, with its decoded bitmap, and the flow goes on to step 2. A cancelled
     * pick stays here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a foreign request code or missing data all return here, so step 1
        // stays shown and the static fields keep their earlier values (null on a fresh run).
        if (requestCode != SELECCIONAR_IMAGEN || resultCode != Activity.RESULT_OK || data == null)
            return;
        MainActivity.IMAGEN_SELECCIONADA = data.getData();
        try {
            // A failure to open the stream is only printed. The bitmap field then keeps its
            // earlier value, and the flow still moves on to step 2 with the new Uri.
            MainActivity.IMAGEN_SELECCIONADA_BITMAP = BitmapFactory.decodeStream(
                    getActivity().getContentResolver().openInputStream(data.getData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainActivity) getActivity()).siguientFragment(1, "");
    }

    @Override
    public void onAttach(Activity activity) {
        // Section 1 makes MainActivity show titulos[1] as the title; the cast fails if the host is
        // any other activity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
