package org.raldatia.com.comparendoambiental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The app's jobs, run from MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void iniciar() {
        MainActivity.IMAGEN_SELECCIONADA = null;
        MainActivity.IMAGEN_SELECCIONADA_BITMAP = null;
        MainActivity.DIRECCION = MainActivity.DESCRIPCION = MainActivity.EMAIL = null;
        MainActivity.LOCATION = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment paso() {
        esperar();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void alIniciarMuestraElPaso1ConSuTitulo() {
        assertTrue(paso() instanceof FotoFragment);
        assertEquals("Paso 1: Foto", activity.getActionBar().getTitle());
        assertEquals(1, ((StepsView) ((ViewGroup) activity.findViewById(R.id.linearLayout1)).getChildAt(0)).step);
    }

    @Test
    public void unaFotoElegidaPasaAlPaso2YUnaCanceladaSeQueda() throws IOException {
        elegirFoto(Activity.RESULT_CANCELED, null);
        assertTrue(paso() instanceof FotoFragment);
        assertNull(MainActivity.IMAGEN_SELECCIONADA);

        Uri foto = foto();
        elegirFoto(Activity.RESULT_OK, new Intent().setData(foto));
        assertTrue(paso() instanceof UbicacionFragment);
        assertEquals(foto, MainActivity.IMAGEN_SELECCIONADA);
        assertEquals(4, MainActivity.IMAGEN_SELECCIONADA_BITMAP.getWidth());
        assertEquals("Paso 2: Ubicación", activity.getActionBar().getTitle());
    }

    /** Taps step 1's button and answers the picker it opens. */
    void elegirFoto(int resultado, Intent datos) {
        paso().getView().findViewById(R.id.buttonSiguiente).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pedido.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pedido.intent.getData());
        shadowOf(activity).receiveResult(pedido.intent, resultado, datos);
    }

    @Test
    public void atrasVuelveAlPasoAnterior() {
        activity.siguientFragment(1, "");
        assertTrue(paso() instanceof UbicacionFragment);
        activity.onBackPressed();
        assertTrue(paso() instanceof FotoFragment);
    }

    @Test
    public void elPaso3QueEnvia0TambienTieneTitulo() {
        activity.siguientFragment(2, "Ruido");
        assertTrue(paso() instanceof EnviarMensajeFragment);
        assertEquals("Paso 3: Descripción", activity.getActionBar().getTitle());
    }

    /** Keeps a small PNG in MediaStore, as a photo on the device, and gives its Uri. */
    Uri foto() throws IOException {
        ContentValues fila = new ContentValues();
        fila.put(MediaStore.Images.Media.DISPLAY_NAME, "foto.png");
        fila.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri foto = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fila);
        try (OutputStream salida = activity.getContentResolver().openOutputStream(foto)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        return foto;
    }
}
