/*
 * Runs the app outside a device. main hands the optional clips folder to the test through a system
 * property, runs the single Robolectric test class with JUnit, prints any failure traces and exits
 * with 0 or 1. The test starts the video server only when a folder is given and launches whichever
 * activity the package's launch intent names. It then prints the screen's title and visible text
 * and stops the server.
 */
package com.belnevio.addfacevideo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import videoserver.VideoServer;

/**
 * The app's start here, with Robolectric as its host: serves a folder of clips as the video server
 * (port 80, where the hosts entry sends videos.example), starts the launcher activity that the
 * manifest names and prints what its screen shows.
 * Usage: AppHost [clips folder]
 */
public class AppHost {
    public static void main(String[] args) {
        if (args.length > 0) {
            // JUnit builds the test class itself, so the argument reaches it through a system
            // property instead of a constructor.
            System.setProperty("addfacevideo.clips", args[0]);
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            String clips = System.getProperty("addfacevideo.clips");
            // Without a folder no server runs and the screen starts on its own.
            VideoServer server = clips == null ? null : new VideoServer(new File(clips), 80);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup takes the activity through create, start and resume, so its views exist before
            // they are printed.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            System.out.println(activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
            print(activity.getWindow().getDecorView(), "  ");
            if (server != null) {
                server.stop();
            }
        }

        private static void print(View view, String indent) {
            // A hidden view skips its whole subtree, children included.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Text views print their text and image views only their content description in
            // brackets; any other view prints nothing but is still walked.
            String shown = view instanceof TextView ? ((TextView) view).getText().toString()
                    : view instanceof ImageView && view.getContentDescription() != null ? "[" + view.getContentDescription() + "]"
                    : null;
            if (shown != null && !shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children keep the parent's indent, so the output is a flat list in tree
                    // order.
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
