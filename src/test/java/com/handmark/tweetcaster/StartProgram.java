package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): the launcher under Robolectric with the local servers running. It
 * follows each activity the program starts, printing the screen's texts and writing a screenshot
 * under target/screens. startTablet runs it on a large screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Runs.servers();
        Activity activity = Runs.start(InitialActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        for (int step = 1; activity != null; step++) {
            System.out.println("== " + activity.getClass().getName());
            for (String text : Runs.texts(activity)) System.out.println("   " + text);
            Runs.screenshot(activity, new File("target/screens/" + step + "-" + activity.getClass().getSimpleName() + ".png"));
            activity = Runs.follow(activity);
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void startTablet() throws Exception {
        start();
    }
}
