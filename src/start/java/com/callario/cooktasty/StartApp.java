/*
 * Launches the app under Robolectric as a one-off run, following the splash screen to the activity
 * it starts and printing what it sees instead of asserting anything.
 */
package com.callario.cooktasty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.callario.cooktasty.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import recipesserver.RecipesServer;

/**
 * Starts the app as Android would, with Robolectric as its host: the recipes server replacement,
 * then the launcher activity on an empty database, then each activity the app starts. Writes a
 * screenshot of every screen to target/screens/ and prints the titles of the main screen's list.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("recipes server: " + RecipesServer.shared().url());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first screenshot.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        screenshot(activity, "splash");
        // Real sleeps between idles give work outside the main looper time to post its results;
        // the loop stops when the splash screen finishes or after 30 seconds, whichever comes
        // first.
        for (long end = System.currentTimeMillis() + 30000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Robolectric records started intents instead of launching them; null here means the
        // splash screen started nothing before the loop ended.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            System.out.println("the splash screen started nothing");
            return;
        }
        System.out.println("started: " + next.getComponent().getClassName());
        // The started class is loaded by name and built with the same intent, so it receives
        // whatever extras the splash screen put in.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A simulated second lets posted layout and list work run before the main screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        screenshot(main, "main");
        RecyclerView list = main.findViewById(R.id.recipes_list);
        // Each position is bound into a fresh holder outside the RecyclerView's own layout, so
        // every row is printed, not just those on screen; a missing list prints nothing.
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            System.out.println("recipe: " + ((TextView) holder.itemView.findViewById(R.id.item_image_author)).getText());
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
