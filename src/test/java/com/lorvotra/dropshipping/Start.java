/*
 * Runs the app once from its launcher activity against the local HTTPS server, which serves the
 * folder named by the site system property, and reports what the main screen shows. main runs the
 * single test through JUnitCore, prints each failure's trace and exits with 0 or 1. The test
 * builds whatever activity the launcher intent names and waits the way the splash tests do. It
 * then either prints the snackbar text and stops, or builds the started activity, prints the
 * toolbar title, each row and the ad card's visibility, and draws the window into a PNG.
 */
package com.lorvotra.dropshipping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import wordpress.WordPressStub;

/**
 * The start (README): runs the WordPress stand-in on the site folder that -Dsite names, then the app from
 * its launcher activity under Robolectric; when SplashActivity opens MainActivity, opens that screen too,
 * prints what it shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Running through JUnitCore lets the class's Robolectric runner set up the Android
        // environment, which calling start directly would skip.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // A successful run exits with 0 and any failure with 1, so a script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // When -Dsite is missing, getProperty returns null and new File throws a
        // NullPointerException before anything starts.
        HttpsServer site = WordPressStub.start(new File(System.getProperty("site")));
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class comes from the package manager rather than being named here, so the
        // run follows whatever activity the app declares as its launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Started " + splash.getLocalClassName() + ", waiting for it to open the list");
        SplashActivityTest.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                || SplashActivityTest.snackbarText(splash) != null);
        // This consumes the intent that the wait only peeked at.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("The splash screen stays, showing: " + SplashActivityTest.snackbarText(splash));
            // The server is stopped before returning so the JVM is not left holding the port.
            site.stop(0);
            return;
        }

        // The next activity is built from the intent the splash started, so it receives the same
        // extras.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Glide clears the ad's placeholder until the banner arrives
        SplashActivityTest.waitFor(() -> ((ImageView) main.findViewById(R.id.adImage)).getDrawable() != null);
        System.out.println("Opened " + main.getLocalClassName() + "; toolbar: " + ((Toolbar) main.findViewById(R.id.mainToolbar)).getTitle());
        RecyclerView list = main.findViewById(R.id.articlesRecyclerView);
        // getChildCount counts only the rows laid out on screen, so a long list prints just the
        // visible rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  row " + i + ": " + ((TextView) row.findViewById(R.id.articleTitle)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.articleDescription)).getText());
        }
        System.out.println("Ad card shows: " + (main.findViewById(R.id.ad_cardView).getVisibility() == View.VISIBLE));

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup has already measured.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // The server is stopped only after the screenshot has been written.
        site.stop(0);
    }
}
