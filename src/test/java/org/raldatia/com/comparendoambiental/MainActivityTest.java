/*
 * Drives the real activity under Robolectric the way a user would, one case per job. The static
 * report fields are shared by every test in the JVM, so @Before clears them before building a
 * fresh activity. Geocoder lookups are answered by GeocoderDePrueba, and GPS fixes are fed in
 * through the shadow LocationManager, which reaches the maps stub's location listener. The upload
 * case runs ServidorReportes on loopback and checks the files it writes. paso() drains the main
 * looper before it looks up the current step, because fragment transactions commit asynchronously.
 */
package org.raldatia.com.comparendoambiental;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorReportes;

/** The app's jobs, run from MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.GeocoderDePrueba.class)
public class MainActivityTest {
    /** Geocoder for the tests: every new Geocoder answers with the addresses set here. */
    @Implements(Geocoder.class)
    public static class GeocoderDePrueba {
        /**
         * Static and shared across tests; ubicar replaces it before every fix, and an empty list
         * means no address is found.
         */
        static List<Address> direcciones = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            // The place and the maximum are ignored, so every lookup returns this same list.
            return direcciones;
        }
    }

    @Rule
    public TemporaryFolder temporal = new TemporaryFolder();
    MainActivity activity;

    @Before
    public void iniciar() {
        // These fields outlive each activity and each test, so without this a test would see the
        // previous test's report.
        MainActivity.IMAGEN_SELECCIONADA = null;
        MainActivity.IMAGEN_SELECCIONADA_BITMAP = null;
        MainActivity.DIRECCION = MainActivity.DESCRIPCION = MainActivity.EMAIL = null;
        MainActivity.LOCATION = null;
        // No saved state is passed, so onCreate adds step 1.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void esperar() {
        // Runs the work queued on the main looper: committed transactions, posted UI work and
        // location callbacks delivered to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment paso() {
        esperar();
        // Without the idle above, this would still find the step from before the last
        // siguientFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void alIniciarMuestraElPaso1ConSuTitulo() {
        assertTrue(paso() instanceof FotoFragment);
        assertEquals("Paso 1: Foto", activity.getActionBar().getTitle());
        // The step indicator is the first child of linearLayout1 and must carry step 1.
        assertEquals(1, ((StepsView) ((ViewGroup) activity.findViewById(R.id.linearLayout1)).getChildAt(0)).step);
    }

    @Test
    public void unaFotoElegidaPasaAlPaso2YUnaCanceladaSeQueda() throws IOException {
        // A cancel with no data must leave step 1 showing and IMAGEN_SELECCIONADA null.
        elegirFoto(Activity.RESULT_CANCELED, null);
        assertTrue(paso() instanceof FotoFragment);
        assertNull(MainActivity.IMAGEN_SELECCIONADA);

        Uri foto = foto();
        elegirFoto(Activity.RESULT_OK, new Intent().setData(foto));
        assertTrue(paso() instanceof UbicacionFragment);
        assertEquals(foto, MainActivity.IMAGEN_SELECCIONADA);
        // 4 is the width of the PNG that foto() stored, which shows the bitmap was decoded from
        // the picked Uri.
        assertEquals(4, MainActivity.IMAGEN_SELECCIONADA_BITMAP.getWidth());
        assertEquals("Paso 2: Ubicación", activity.getActionBar().getTitle());
    }

    /** Taps step 1's button and answers the picker it opens. */
    void elegirFoto(int resultado, Intent datos) {
        paso().getView().findViewById(R.id.buttonSiguiente).performClick();
        // The shadow keeps the intent the fragment started, and receiveResult sends the answer
        // back under that start's request code, into FotoFragment.onActivityResult.
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pedido.intent.getData());
        shadowOf(activity).receiveResult(pedido.intent, resultado, datos);
    }

    @Test
    public void atrasVuelveAlPasoAnterior() {
        // Passing 1 leads to the place step.
        activity.siguientFragment(1, "");
        assertTrue(paso() instanceof UbicacionFragment);
        activity.onBackPressed();
        assertTrue(paso() instanceof FotoFragment);
    }

    @Test
    public void elPaso3QueEnvia0TambienTieneTitulo() {
        // Passing 2 builds the description step from the text alone, with no section number, yet
        // the title must still become step 3's.
        activity.siguientFragment(2, "Ruido");
        assertTrue(paso() instanceof EnviarMensajeFragment);
        assertEquals("Paso 3: Descripción", activity.getActionBar().getTitle());
    }

    GoogleMap mapa() {
        // The map is the child fragment at R.id.map inside the current step. The stub's getMap
        // gives null while that fragment has no view.
        return ((SupportMapFragment) paso().getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Gives a fix at the place, as the device's GPS would, with the address that Geocoder finds. */
    void ubicar(double latitud, double longitud, String direccion) {
        // A fresh list every call, so a null direccion makes the geocoder find nothing for this
        // fix.
        GeocoderDePrueba.direcciones = new ArrayList<>();
        if (direccion != null) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, direccion);
            GeocoderDePrueba.direcciones.add(address);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitud);
        fix.setLongitude(longitud);
        // The first idle lets the step register for GPS updates before the fix is sent. The second
        // runs the callback, which the maps stub asked to receive on the main looper.
        esperar();
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        esperar();
    }

    String texto(int id) {
        return ((TextView) paso().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void elPrimerFixLlenaLaDireccionYPoneElMarcador() {
        activity.siguientFragment(1, "");
        ubicar(4.6, -74.08, "Calle 26 # 68-35");
        assertEquals("Calle 26 # 68-35", texto(R.id.editTextDireccion));
        assertEquals("Calle 26 # 68-35", MainActivity.DIRECCION);
        assertEquals(4.6, MainActivity.LOCATION.latitude, 0);
        // The first fix moves the camera to zoom 14 on that point.
        assertEquals(14, mapa().getCamera().zoom, 0);
        assertEquals(-74.08, mapa().getCamera().target.longitude, 0);
        assertEquals(1, mapa().getMarkers().size());

        // A later fix updates LOCATION but must neither overwrite the address already filled nor
        // add a second marker.
        ubicar(4.7, -74.1, "Otra");
        assertEquals("Calle 26 # 68-35", texto(R.id.editTextDireccion));
        assertEquals(4.7, MainActivity.LOCATION.latitude, 0);
        assertEquals(1, mapa().getMarkers().size());
    }

    @Test
    public void sinDireccionElCampoQuedaVacioYElSiguienteFixLaBusca() {
        activity.siguientFragment(1, "");
        // With no address found, the field stays empty and DIRECCION stays null; the next fix must
        // look it up again.
        ubicar(4.6, -74.08, null);
        assertEquals("", texto(R.id.editTextDireccion));
        assertNull(MainActivity.DIRECCION);
        ubicar(4.6, -74.08, "Carrera 7 # 32-16");
        assertEquals("Carrera 7 # 32-16", texto(R.id.editTextDireccion));
    }

    @Test
    public void laOpcionElegidaAbreElPaso3ConSuTexto() {
        activity.siguientFragment(1, "");
        paso().getView().findViewById(R.id.buttonSiguiente).performClick();
        esperar();
        // Item 2 is expected to start step 3 with "Quema de residuos: ", that is, the option's
        // text plus ": ".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(paso() instanceof EnviarMensajeFragment);
        assertEquals("Quema de residuos: ", texto(R.id.editTextDescripcion));
        // Back rebuilds the place step's view, and a new fix must still reach it and fill the
        // address.
        activity.onBackPressed();
        assertTrue(paso() instanceof UbicacionFragment);
        ubicar(4.6, -74.08, "Calle 26 # 68-35");
        assertEquals("Calle 26 # 68-35", texto(R.id.editTextDireccion));
    }

    @Test
    public void elPaso3LlevaAlPaso4QueMuestraTodo() {
        // The statics are set directly instead of through the picker. The Uri needs no content
        // because step 4 shows the bitmap object itself, as the assertSame at the end checks.
        MainActivity.IMAGEN_SELECCIONADA = Uri.parse("content://media/external/images/media/7");
        MainActivity.IMAGEN_SELECCIONADA_BITMAP = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        activity.siguientFragment(1, "");
        ubicar(4.6, -74.08, "Calle 26 # 68-35");
        activity.siguientFragment(2, "Ruido excesivo");
        ((EditText) paso().getView().findViewById(R.id.editTextDescripcion)).append("de noche");
        // Step 3 carries its own indicator, in linearLayout2, set to 3.
        assertEquals(3, ((StepsView) ((ViewGroup) paso().getView().findViewById(R.id.linearLayout2)).getChildAt(0)).step);
        paso().getView().findViewById(R.id.buttonSiguiente).performClick();
        assertTrue(paso() instanceof EnviarMensajeFinalFragment);
        assertEquals("Calle 26 # 68-35", texto(R.id.textViewDireccion));
        // Step 3 started its field with "Ruido excesivo: " and the test appended "de noche", so
        // step 4 shows both joined.
        assertEquals("Ruido excesivo: de noche", texto(R.id.textViewDescripcion));
        assertEquals("Paso 4: Enviar", activity.getActionBar().getTitle());
        assertEquals(4, ((StepsView) ((ViewGroup) paso().getView().findViewById(R.id.linearLayout2)).getChildAt(0)).step);
        ImageView imagen = paso().getView().findViewById(R.id.imageViewDenuncia);
        assertSame(MainActivity.IMAGEN_SELECCIONADA_BITMAP, ((BitmapDrawable) imagen.getDrawable()).getBitmap());
    }

    @Test
    public void atrasAlPaso2GuardaLaDireccion() {
        activity.siguientFragment(1, "");
        ubicar(4.6, -74.08, "Calle 26 # 68-35");
        activity.siguientFragment(2, "Ruido excesivo");
        // This only idles, so the step-3 transaction is committed before Back pops it.
        paso();
        activity.onBackPressed();
        assertTrue(paso() instanceof UbicacionFragment);
        assertEquals("Calle 26 # 68-35", texto(R.id.editTextDireccion));
        // The maps stub makes a new map with each view, so this marker must have been placed again
        // when the place step came back.
        assertEquals(-74.08, mapa().getMarkers().get(0).getPosition().longitude, 0);
    }

    /** Keeps a small PNG in MediaStore, as a photo on the device, and gives its Uri. */
    Uri foto() throws IOException {
        // Stores a real 4×3 PNG through the content resolver, so opening the Uri yields bytes both
        // for decoding and for comparison with the server's copy.
        ContentValues fila = new ContentValues();
        fila.put(MediaStore.Images.Media.DISPLAY_NAME, "foto.png");
        fila.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri foto = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fila);
        try (OutputStream salida = activity.getContentResolver().openOutputStream(foto)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        return foto;
    }

    /** Goes to step 4 with a picked photo. */
    void irAlPaso4() throws IOException {
        // The upload case compares the server's file with this Uri's bytes, so a stored photo is
        // needed here, not a bare Uri.
        MainActivity.IMAGEN_SELECCIONADA = foto();
        MainActivity.IMAGEN_SELECCIONADA_BITMAP = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // Passing 3 goes straight to the final step.
        activity.siguientFragment(3, "");
    }

    /** Taps step 4's button, which opens the e-mail dialog. */
    AlertDialog dialogoEmail() {
        paso().getView().findViewById(R.id.buttonSiguiente).performClick();
        esperar();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Sends the report with the e-mail and waits for the Toast that answers it. */
    String enviar(AlertDialog dialogo, String email) throws InterruptedException {
        ((EditText) dialogo.findViewById(R.id.editTextEmail)).setText(email);
        // The send happens on a worker thread, so the Toast arrives only after the HTTP call
        // returns.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for at most 200 × 25 ms = 5 s, idling each round so the Toast posted with
        // runOnUiThread is shown.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            esperar();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void elReporteLlegaAlServidorConLaFotoYLosCampos() throws Exception {
        File carpeta = temporal.newFolder();
        MainActivity.DIRECCION = "Calle 26 # 68-35";
        MainActivity.DESCRIPCION = "Quema de residuos: en el parque";
        MainActivity.LOCATION = new LatLng(4.6, -74.08);

        irAlPaso4();
        // The server listens on loopback and writes into the temporary folder. The finally block
        // stops it so the port is freed even when an assertion fails.
        HttpServer servidor = ServidorReportes.iniciar(8089, carpeta);
        try {
            AlertDialog dialogo = dialogoEmail();
            // Cancel must send nothing; the last assertion, that the folder holds only "1", proves
            // no report arrived at that point.
            dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            esperar();
            assertFalse(dialogo.isShowing());
            // The first report in an empty folder is numbered 1.
            assertEquals("Reporte 1 recibido", enviar(dialogoEmail(), "ana@correo.co"));
        } finally {
            servidor.stop(0);
        }
        assertEquals("ana@correo.co", MainActivity.EMAIL);
        Properties campos = new Properties();
        campos.load(Files.newBufferedReader(new File(carpeta, "1/reporte.properties").toPath()));
        // 1000 bytes are enough for the small PNG, and the copy is cut to the bytes actually read.
        byte[] foto = new byte[1000];
        int largo = activity.getContentResolver().openInputStream(MainActivity.IMAGEN_SELECCIONADA).read(foto);
        // The server names the photo file after the nombre field it received.
        assertArrayEquals(Arrays.copyOf(foto, largo), Files.readAllBytes(new File(carpeta, "1/" + campos.getProperty("nombre")).toPath()));
        assertEquals("ana@correo.co", campos.getProperty("email"));
        assertEquals("Quema de residuos: en el parque", campos.getProperty("descripcion"));
        assertEquals("Calle 26 # 68-35", campos.getProperty("direccion"));
        // These are the strings campo makes from the doubles 4.6 and -74.08.
        assertEquals("4.6", campos.getProperty("latitud"));
        assertEquals("-74.08", campos.getProperty("longitud"));
        assertArrayEquals(new String[] {"1"}, carpeta.list());
    }

    @Test
    public void sinFotoOSinServidorSaleUnToastDeError() throws Exception {
        // Here @Before left the photo fields null, and step 4 must answer with its own Toast
        // instead of sending.
        activity.siguientFragment(3, "");
        assertEquals("No hay foto para enviar", enviar(dialogoEmail(), "ana@correo.co"));
        // Reset so that enviar waits for a new Toast rather than returning the last one.
        ShadowToast.reset();
        irAlPaso4();
        // No ServidorReportes runs in this case, so the connection fails and the upload's catch
        // builds the message.
        String toast = enviar(dialogoEmail(), "ana@correo.co");
        assertTrue(toast, toast.startsWith("No se pudo enviar el reporte: "));
    }
}
