/*
 * Builds MainActivity through create, start, resume and visible, and drains the main looper so
 * step 1's fragment is committed and laid out. It then draws the window's decor view into a bitmap
 * and writes it out as a PNG. Native graphics mode makes the drawing produce real pixels. The test
 * asserts nothing and passes unless some step throws.
 */
package org.raldatia.com.comparendoambiental;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part. Starts MainActivity under Robolectric, as the launcher would,
 * and saves a PNG of its window. Run it with: mvn test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {
    @Test
    public void iniciar() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the pending fragment transaction and layout; drawing before this could show an
        // empty container.
        shadowOf(Looper.getMainLooper()).idle();
        View ventana = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a width or height of 0 would make
        // createBitmap throw IllegalArgumentException.
        Bitmap imagen = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
        ventana.draw(new Canvas(imagen));
        // The path is relative to the working directory, so the target folder must already exist
        // or FileOutputStream throws FileNotFoundException.
        File png = new File("target/inicio.png").getAbsoluteFile();
        try (FileOutputStream salida = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla de inicio guardada en " + png);
    }
}
