/*
 * A manual run rather than a check: it serves the web service with a saved device, starts the
 * chosen entry with a launcher intent, lets it run, follows one screen it may have started and
 * draws the top window into a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.belnenex.emedia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belnenex.emedia.tvremote.RemoteMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts a launcher entry as Android would (-Dentry=MainActivity or RemoteMainActivity), with the
 * TV stand-in already running on this machine, shows a screen that it starts on top, and saves a
 * screenshot of the top screen to target/<entry>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        String entry = System.getProperty("entry", "MainActivity");
        Host.serve(true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Any value but RemoteMainActivity starts MainActivity.
        Class<? extends android.app.Activity> screen = entry.equals("RemoteMainActivity")
                ? RemoteMainActivity.class : MainActivity.class;
        android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Three seconds for start-up and connecting; at most one started screen is followed.
        Host.idle(3000);
        if (shadowOf(activity).peekNextStartedActivity() != null)
            activity = Host.follow(activity);
        Host.idle(2000);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero size would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + entry + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + entry + ", showing " + activity.getLocalClassName() + ", screenshot in target/" + entry + ".png");
    }
}
