/*
 * Starts the app's launcher activity under Robolectric with native graphics, runs the main
 * looper's pending work, then draws the activity's whole window into a bitmap and saves it as a
 * PNG, printing the activity class and file path. launch() is static and returns the shown
 * activity, so it can be called apart from start().
 */
package ca.telvavo.walktest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: the launcher activity that the manifest names,
 * and writes a picture of its window to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Activity activity = launch();
        View window = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on launch() having attached
        // and laid out the window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        window.draw(new Canvas(picture));
        // A relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality argument of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen of " + activity.getClass().getName() + ": " + file.getAbsolutePath());
    }

    /** Starts the launcher activity of the manifest as the phone would and shows it. */
    public static Activity launch() throws ClassNotFoundException
    {
        Context context = RuntimeEnvironment.getApplication();
        // This is null if the manifest has no main launcher activity, and the next line then
        // fails.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().visible().get();
        // Runs tasks posted to the main thread during start-up, so the window is drawn in its
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
