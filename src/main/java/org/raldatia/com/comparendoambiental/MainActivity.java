/*
 * Runs the report as a chain of fragments swapped in one container. The steps call
 * siguientFragment to move forward, and each fragment calls onSectionAttached on attach to set its
 * title. The report's data lives in static fields that the steps fill, and uploadFileToServer
 * reads them again at send time. Because they are static, they outlive the activity and any one
 * run, and the tests clear them before each case.
 */
package org.raldatia.com.comparendoambiental;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Hosts the four steps of the report in one container. The report's data is kept in static fields
 * while the user goes from step to step.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Content Uri of the picked image, set by step 1 only when a pick succeeds.
     */
    public static Uri IMAGEN_SELECCIONADA;
    /**
     * Bitmap decoded from that same Uri at pick time; it can lag behind the Uri if decoding
     * failed.
     */
    public static Bitmap IMAGEN_SELECCIONADA_BITMAP;
    /**
     * Report text fields; any that are null are left out of the upload query entirely by campo.
     */
    public static String DIRECCION, DESCRIPCION, EMAIL;
    /**
     * Latitude and longitude are sent only while this is non-null.
     */
    public static LatLng LOCATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On a re-creation the fragment manager restores the current step by itself, so adding
        // step 1 again would place a second fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FotoFragment.newInstance(1))
                    .commit();
        }
    }

    /**
     * Shows the title of the given step in the action bar.
     */
    public void onSectionAttached(int number) {
        // The number is a direct index into the array, so section 1 gives titulos[1] ("Paso 1:
        // Foto" in the tests), and a number beyond the array's end throws
        // ArrayIndexOutOfBoundsException.
        getActionBar().setTitle(getResources().getStringArray(R.array.titulos)[number]);
    }

    /**
     * Goes on from the given step: 1 to the place, 2 to the description starting with the text, 3
     * to the review. Back returns to the step before.
     */
    public void siguientFragment(int paso, String texto) {
        Fragment fragment;
        // Every paso other than 1 and 2, including 0 or 3, falls through to the final step. The
        // numbers handed to newInstance are section numbers for titles; for example, the place
        // step gets 2.
        if (paso == 1)
            fragment = UbicacionFragment.newInstance(2);
        else if (paso == 2)
            fragment = EnviarMensajeFragment.newInstance(texto);
        else
            fragment = EnviarMensajeFinalFragment.newInstance(4);
        // Each replace goes onto the back stack, so the replaced step's view is destroyed and is
        // built again when Back pops to it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Sends the photo at the path, named by name, and the report's fields to the report server,
     * off the main thread: the photo is the POST's body and the fields are in its query. Then shows
     * the server's answer, or the error, in a Toast.
     */
    public void uploadFileToServer(final String path, String folder, final String name) {
        // Read here on the calling thread; the query is appended straight after it, so it must
        // already end with the path that takes the query.
        final String servidor = getString(R.string.servidor);
        // Network I/O cannot run on the main thread (Android throws NetworkOnMainThreadException),
        // so all of the upload runs on this worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mensaje;
                try {
                    // The static fields are read now, at send time. For example, name "a b.png",
                    // EMAIL "x@y" and DESCRIPCION null give "?nombre=a+b.png&email=x%40y". A null
                    // name makes URLEncoder throw, which ends in the error Toast.
                    String consulta = "?nombre=" + URLEncoder.encode(name, "UTF-8") + campo("email", EMAIL)
                            + campo("descripcion", DESCRIPCION) + campo("direccion", DIRECCION);
                    if (LOCATION != null)
                        consulta += campo("latitud", LOCATION.latitude) + campo("longitud", LOCATION.longitude);
                    HttpURLConnection conexion = (HttpURLConnection) new URL(servidor + consulta).openConnection();
                    // Asking for output switches HttpURLConnection from GET to POST, and the
                    // photo's bytes become the body.
                    conexion.setDoOutput(true);
                    InputStream foto = new FileInputStream(path);
                    OutputStream salida = conexion.getOutputStream();
                    byte[] bloque = new byte[8192];
                    // Copies in 8 KB blocks until read returns -1 at end of file.
                    for (int n; (n = foto.read(bloque)) > 0; )
                        salida.write(bloque, 0, n);
                    foto.close();
                    // Closing the output finishes the request body; getResponseCode then waits for
                    // the server's reply.
                    salida.close();
                    int codigo = conexion.getResponseCode();
                    // For codes of 400 and above, getInputStream throws, so the body is read from
                    // the error stream instead.
                    InputStream respuesta = codigo < 400 ? conexion.getInputStream() : conexion.getErrorStream();
                    // The "\A" delimiter makes the whole body a single token. An empty body makes
                    // next() throw NoSuchElementException, which the catch below also handles.
                    mensaje = new Scanner(respuesta, "UTF-8").useDelimiter("\\A").next();
                    // This routes an HTTP error into the same Toast, for example "No se pudo
                    // enviar el reporte: 500 <body>".
                    if (codigo >= 400)
                        throw new IOException(codigo + " " + mensaje);
                } catch (Exception e) {
                    // Any failure, whether a missing file, a refused connection or an error
                    // status, ends in this one message with the exception's text.
                    mensaje = "No se pudo enviar el reporte: " + e.getMessage();
                }
                final String texto = mensaje;
                // The Toast is made back on the main thread, and the worker thread ends after
                // posting it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, texto, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Null gives "", so the field is absent. Otherwise the result is "&name=value" with the value
     * URL-encoded; for example, ("descripcion", "Ruido: x") gives "&descripcion=Ruido%3A+x".
     */
    private static String campo(String nombre, Object valor) throws UnsupportedEncodingException {
        return valor == null ? "" : "&" + nombre + "=" + URLEncoder.encode(String.valueOf(valor), "UTF-8");
    }
}
