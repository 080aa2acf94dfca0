/*
 * Starts the app on a fixed 360x640dp xhdpi screen with native graphics, through the shared
 * launcher helper, and lets the main looper run its queued work. It then draws the window's decor
 * view into a bitmap, writes it as a PNG and prints the activity's name and toolbar title.
 */
package com.meldarix.anatomy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.meldarix.anatomy.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on its host here, as README.md says: Robolectric launches the activity that the
 * manifest's launcher intent names, and the screen is saved to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.startFromLauncher();
        // Running the queued main-looper tasks first lets posted layout and fragment work finish,
        // so the drawn frame shows the settled screen.
        MainActivityTest.idle();
        View decor = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha, and the bitmap takes the decor view's measured
        // size from the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/main.png");
        // The result of mkdirs is ignored, so a directory that cannot be made only shows up as the
        // stream's exception.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getLocalClassName() + ": \""
                + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle() + "\", screen saved to " + file);
    }
}
