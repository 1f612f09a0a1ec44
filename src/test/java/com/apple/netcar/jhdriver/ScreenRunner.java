/*
 * Loads the activity class named by a system property only after the name resolves through the
 * manifest, then starts it through a full lifecycle. The window's decor view is drawn at its
 * laid-out size into an ARGB bitmap through a Canvas, and the bitmap is written as a PNG.
 */
package com.apple.netcar.jhdriver;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the screen named by -Dactivity as Android does, from its manifest entry, and saves its
 * window as target/&lt;Activity&gt;.png. Run with: mvn test -Dtest=ScreenRunner -Dactivity=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {

    @Test
    public void start() throws Exception {
        // setClassName with the application as context ties the component to this app's package,
        // so a class not declared there fails the assertion below.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), System.getProperty("activity"));
        assertNotNull("not in the manifest: " + intent.getComponent(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();

        View window = activity.getWindow().getDecorView();
        // The size is the laid-out size of the decor view, so setup must have finished; a zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String file = "target/" + type.getSimpleName() + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
