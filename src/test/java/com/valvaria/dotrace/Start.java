/*
 * Starts the app as its launcher would under Robolectric with native graphics, then prints the
 * text of the screen that ends up shown and saves a PNG of it. The back-end stub is started first
 * and stopped in finally, so it runs for the whole start-up. After the splash delay, the activity
 * the splash asked for is built from its intent; if the splash started nothing, the splash itself
 * is captured.
 */
package com.valvaria.dotrace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvaria.dotrace.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import stubs.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, here Robolectric: AppController from the manifest, SplashActivity
 * launched, the looper run past the splash delay, then the activity it opened is shown. The
 * back-end stand-in runs meanwhile on the port given by -Dbackend.port (default 8080).
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 8080 unless the backend.port system property is set; the data path is resolved
        // against the working directory.
        BackendStub backend = BackendStub.start(Integer.getInteger("backend.port", 8080), Paths.get("stubs/backend-data.txt"));
        System.out.println("back-end stand-in: http://127.0.0.1:" + backend.port());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Robolectric only records the started intent, so the named class is loaded and built
            // with that intent.
            Activity shown = next == null ? splash
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs the shown activity's posted work so its views hold their final text before
            // capture.
            shadowOf(Looper.getMainLooper()).idle();
            View root = shown.getWindow().getDecorView();
            System.out.println("showing: " + shown.getClass().getSimpleName());
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.print(text);
            // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out root still
            // yields a 1×1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start.png");
        } finally {
            backend.stop();
        }
    }

    /**
     * Walks the view tree depth-first, skipping hidden views and their children; each TextView,
     * including edit fields and buttons, adds its text, or its hint in brackets when the text is
     * empty, e.g. an empty field hinted "User" prints "  [User]".
     */
    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (value.length() > 0) text.append("  ").append(value).append('\n');
            else if (hint != null) text.append("  [").append(hint).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
