/*
 * Robolectric tests of SplashActivity's start paths. On a first start it downloads
 * getAllRecipes.php once, stores 12 recipes in 4 categories, hands them to CustomApplication and
 * opens MainActivity. With no network it toasts and finishes after 2000 ms. Against a failing
 * server it tries three times, then toasts verify_connexion. A later start makes no request and
 * opens MainActivity once its background timer ends. A link carrying an id opens
 * DeepLinkRecipeActivity instead. Driver launches each splash, advances the clock and records the
 * server's requests.
 */
package com.callario.cooktasty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.activeandroid.query.Select;
import com.callario.cooktasty.activities.DeepLinkRecipeActivity;
import com.callario.cooktasty.activities.MainActivity;
import com.callario.cooktasty.activities.SplashActivity;
import com.callario.cooktasty.localDatabase.Category;
import com.callario.cooktasty.localDatabase.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Robolectric's application for the running test; the tests cast it to CustomApplication to
     * read the recipes it keeps in memory.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartDownloadsStoresAndOpensMain() throws Exception {
        // By the time Driver.download returns, the download is expected to be stored and the next
        // activity started, so the checks follow at once; a single logged path shows exactly one
        // request.
        SplashActivity splash = Driver.download(new Intent());
        assertEquals(List.of("/tasty/getAllRecipes.php"), Driver.server.requests);
        List<Recipe> stored = new Select().from(Recipe.class).execute();
        assertEquals(12, stored.size());
        assertEquals(4, new Select().from(Category.class).execute().size());
        // Model defines no equals of its own, so this list comparison holds only because loading a
        // row whose id is already held gives back that same object.
        assertEquals(stored, ((CustomApplication) app).getAllRecipes());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartOfflineToastsAndFinishesAfterTwoSeconds() throws Exception {
        Driver.reset();
        // A null active network makes the splash see no connection, so it toasts not_connected and
        // sends no request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Driver.splash(new Intent());
        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        // Idling 1900 ms and then 100 ms pins the finish to the 2000 ms mark: not finishing at
        // 1900, finishing at 2000.
        Driver.idleFor(1900);
        assertFalse(splash.isFinishing());
        Driver.idleFor(100);
        assertTrue(splash.isFinishing());
        assertTrue(Driver.server.requests.isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void failingServerIsAskedThreeTimesThenVerifyConnexion() throws Exception {
        Driver.reset();
        // While failing is set, every request is answered with status 500.
        Driver.server.failing = true;
        SplashActivity splash = Driver.splash(new Intent());
        String verify = app.getString(R.string.verify_connexion);
        // The test idles until the verify_connexion toast shows rather than for a fixed time;
        // three logged requests then mean the first try plus two more.
        Driver.idleUntil(() -> verify.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, Driver.server.requests.size());
        assertFalse(splash.isFinishing());
        // The splash finishes 2000 ms after that toast, with nothing stored and no activity
        // started.
        Driver.idleFor(2000);
        assertTrue(splash.isFinishing());
        assertTrue(new Select().from(Recipe.class).execute().isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterStartCyclesBackgroundsThenOpensMainWithoutDownload() throws Exception {
        // The first download stores recipes, so the splash that follows counts as a later start.
        Driver.download(new Intent());
        Driver.reset();
        SplashActivity splash = Driver.splash(new Intent());
        assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
        View background = splash.findViewById(R.id.splashRL);
        assertEquals(R.drawable.back1, shadowOf(background.getBackground()).getCreatedFromResId());
        // The background changes from back1 to back2 within 200 ms.
        Driver.idleFor(200);
        assertEquals(R.drawable.back2, shadowOf(background.getBackground()).getCreatedFromResId());
        // After 200 + 2600 = 2800 ms the splash is still open, and after 3200 ms it has finished;
        // the later deep-link test expects the timer to be done by exactly 3000 ms.
        Driver.idleFor(2600);
        assertFalse(splash.isFinishing());
        Driver.idleFor(400);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The 12 recipes reach the application from the database, and the empty request log proves
        // there was no download.
        assertEquals(12, ((CustomApplication) app).getAllRecipes().size());
        assertTrue(Driver.server.requests.isEmpty());
    }

    @Test
    public void linkOnFirstStartOpensThatRecipeAfterDownloadAndMainWithoutAnId() throws Exception {
        // The link's id parameter, 302, arrives in DeepLinkRecipeActivity as the int extra id; the
        // stubbed dynamic-links service hands back the intent's own data as the link.
        SplashActivity splash = Driver.download(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cooktasty.example/recipe?id=302")));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DeepLinkRecipeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(302, next.getIntExtra("id", 0));
        // A link without an id falls back to MainActivity.
        splash = Driver.download(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cooktasty.example/recipe")));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkOnLaterStartOpensThatRecipeAfterTimer() throws Exception {
        Driver.download(new Intent());
        // Idling 3000 ms lets the later-start timer run out before the started activity is
        // checked.
        SplashActivity splash = Driver.splash(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cooktasty.example/recipe?id=1203")));
        Driver.idleFor(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DeepLinkRecipeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1203, next.getIntExtra("id", 0));
    }
}
