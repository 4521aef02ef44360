/*
 * Builds the last step of the report flow: a step indicator at position 4, a preview of the chosen
 * photo, and the address and description that the earlier steps keep in MainActivity's static
 * fields. Its button opens EmailDialogFragment on the back stack. Confirming the dialog saves the
 * typed email to MainActivity.EMAIL, resolves the selected image URI to a file path through
 * MediaStore, and hands the path, folder and file name to MainActivity.uploadFileToServer. The
 * host activity must be a MainActivity, since onAttach, the dialog and the upload all cast to it.
 */
package org.raldatia.com.comparendoambiental;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class EnviarMensajeFinalFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static EnviarMensajeFinalFragment newInstance(int sectionNumber) {
        EnviarMensajeFinalFragment fragment = new EnviarMensajeFinalFragment();
        Bundle args = new Bundle();
        // The section number is kept in the arguments, which survive when the system recreates the
        // fragment. onAttach dereferences getArguments() directly, so create this fragment through
        // newInstance rather than the bare constructor.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        System.out.println("newInstance UbicacionFragment");
        return fragment;
    }
    public EnviarMensajeFinalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_envia_final_mensaje, container, false);
        LinearLayout linearLayout =(LinearLayout)rootView.findViewById(R.id.linearLayout2);
        linearLayout.addView(new StepsView(getActivity(), 4));

        rootView.findViewById(R.id.buttonSiguiente).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction; make our own transaction so it goes on the back stack.

                FragmentTransaction ft = getFragmentManager().beginTransaction();

                // The back stack entry lets Back close the dialog; show() adds the dialog in this
                // transaction and commits it.
                ft.addToBackStack(null);

                DialogFragment newFragment = new EmailDialogFragment();
                newFragment.show(ft, "missiles");
            }
        });
        ImageView imageView = (ImageView)rootView.findViewById(R.id.imageViewDenuncia);
        if(MainActivity.IMAGEN_SELECCIONADA!=null){
            // A decoded bitmap takes precedence, and the URI is loaded only when no bitmap was
            // kept; with no selected image at all, the layout's own image stays.
            if(MainActivity.IMAGEN_SELECCIONADA_BITMAP != null)
                imageView.setImageBitmap(MainActivity.IMAGEN_SELECCIONADA_BITMAP);
            else
                imageView.setImageURI(MainActivity.IMAGEN_SELECCIONADA);
        }

        TextView textViewDireccion = (TextView)rootView.findViewById(R.id.textViewDireccion);

        // A null field leaves the layout's default text in place.
        if(MainActivity.DIRECCION!=null)
            textViewDireccion.setText(MainActivity.DIRECCION);

        TextView textViewDescripcion = (TextView)rootView.findViewById(R.id.textViewDescripcion);
        if(MainActivity.DESCRIPCION!=null)
            textViewDescripcion.setText(MainActivity.DESCRIPCION);


        System.out.println("onCreateView UbicacionFragment");
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        System.out.println("onAttach UbicacionFragment");
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
    /**
     * Dialog asking for an email address; its positive button starts the upload.
     */
    public static class EmailDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();

            final View view = inflater.inflate(R.layout.email_layout, null);
            builder.setView(view)
                    .setPositiveButton(R.string.Enviar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            EditText email = (EditText) view.findViewById(R.id.editTextEmail);
                            // The email is stored before the image check, so it is kept even when
                            // nothing is sent.
                            MainActivity.EMAIL = email.getText().toString();

                            // The image URI is resolved to a file path through MediaStore. With
                            // no selected image, a Toast says so and nothing is sent.
                            if (MainActivity.IMAGEN_SELECCIONADA == null) {
                                Toast.makeText(getActivity(), "No hay foto para enviar", Toast.LENGTH_LONG).show();
                                return;
                            }
                            String realPath = getRealPathFromURI(MainActivity.IMAGEN_SELECCIONADA);

                            // Example: a path /x/DCIM/a.jpg gives getParent() /x/DCIM and
                            // getName() a.jpg, and both are passed along with the full path.
                            File file = new File(realPath);
                            System.out.println(file.getParent());
                            System.out.println(file.getName());
                            ((MainActivity) getActivity()).uploadFileToServer(file.getPath(),file.getParent(),file.getName());
                        }
                    })
                    .setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling closes the dialog without starting the upload; any email
                            // typed so far is not stored.
                            getDialog().cancel();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
        /**
         * Queries the content resolver for the URI and reads the DATA column of the first row,
         * which holds the file system path MediaStore keeps for the image; the cursor is closed
         * before returning.
         */
        public String getRealPathFromURI(Uri contentUri) {
            Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }
}
