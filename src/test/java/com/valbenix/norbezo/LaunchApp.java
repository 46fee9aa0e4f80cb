package com.valbenix.norbezo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.activity.root.LaunchActivity;

/**
 * Not a test: starts the app as a user would (the stand-in server plus LaunchActivity), prints the text on screen and
 * saves a PNG of it. Surefire's default includes skip this class; run it with
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.agree=true] [-Dlaunch.out=target/screenshots/launch.png]
 * launch.agree=true taps "同意" on the consent panel, so the login screen shows once the request key is fetched.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestCase {
    @Test
    public void launch() throws IOException {
        File out = new File(System.getProperty("launch.out", "target/screenshots/launch.png"));
        Activity activity = start(LaunchActivity.class);
        idle();
        if (Boolean.getBoolean("launch.agree")) {
            activity.findViewById(R.id.agree_button).performClick();
            LoginActivity login = (LoginActivity) next(activity);
            waitFor("the request key", () -> login.loginButton.isEnabled());
            activity = login;
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.print(screen(activity));
        System.out.println("=== screenshot: " + capture(activity.getWindow().getDecorView(), out).getAbsolutePath());
    }

    private static File capture(View view, File out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
