/*
 * Checks the recipe detail and deep-link screens against a fresh download: what they show, the
 * viewed and favorite flags they write, the share text and the video they play. Screens are built
 * directly from intents carrying either a row id or a recipe id, and their effects are read back
 * from a reopened database.
 */
package com.callario.cooktasty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.callario.cooktasty.activities.DeepLinkRecipeActivity;
import com.callario.cooktasty.activities.RecipeDetailActivity;
import com.callario.cooktasty.localDatabase.Recipe;
import com.thefinestartist.ytpa.YouTubePlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

    @Before
    public void download() throws Exception {
        Driver.download(new Intent());
    }

    /** The row as the database holds it: the database is opened afresh, as on a new start. */
    private static Recipe stored(int recipeId) {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        return new Select().from(Recipe.class).where("recipe_id = ?", recipeId).executeSingle();
    }

    private static RecipeDetailActivity detail(long id) {
        // The detail screen takes the database row id as a long under "recipe", not the recipe_id,
        // so callers convert with stored(n).getId().
        return Robolectric.buildActivity(RecipeDetailActivity.class, new Intent().putExtra("recipe", id)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertSharesAndPlays(Activity activity, int recipeId, String title, int tapped) {
        activity.findViewById(R.id.shareLn).performClick();
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the send intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with a link carrying the recipe_id, not the row id.
        assertEquals(activity.getString(R.string.share_recipe_desc) + "\n" + title + "\n" + activity.getString(R.string.download)
                + "\nhttps://cooktasty.example/recipe?id=" + recipeId, send.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(tapped).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The video id is "vid" plus the recipe_id padded to four digits: 301 gives vid0301, and
        // 1203 gives vid1203.
        assertEquals(String.format("vid%04d", recipeId), player.getStringExtra("video_id"));
    }

    @Test
    public void detailShowsRecipeMarksItViewedSharesAndPlays() {
        RecipeDetailActivity detail = detail(stored(301).getId());
        assertEquals("Veggie Stuffed Peppers", text(detail, R.id.image_title));
        assertEquals(stored(301).getDescription(), text(detail, R.id.description));
        assertEquals(R.drawable.recipes_vegetarian,
                shadowOf(((ImageView) detail.findViewById(R.id.category_icon)).getDrawable()).getCreatedFromResId());
        // Opening the detail screen marks the recipe viewed, so vue is already 1 before any tap.
        assertEquals(1, stored(301).getVue());
        assertSharesAndPlays(detail, 301, "Veggie Stuffed Peppers", R.id.videoIcon);
    }

    @Test
    public void eyeAndHeartTogglesPersistAndFavoritesFollow() {
        RecipeDetailActivity detail = detail(stored(402).getId());
        // Each tap toggles a flag: the heart sets favorite to 1 and then clears it; the eye,
        // already 1 from opening, goes to 0 and then back to 1.
        detail.findViewById(R.id.heartLn).performClick();
        assertEquals(1, stored(402).getFavorite());
        assertEquals("Baked Ziti", new Recipe().getFavorites().get(0).getTitle());
        detail.findViewById(R.id.heartLn).performClick();
        assertTrue(new Recipe().getFavorites().isEmpty());
        detail.findViewById(R.id.eyeLn).performClick();
        assertEquals(0, stored(402).getVue());
        detail.findViewById(R.id.eyeLn).performClick();
        assertEquals(1, stored(402).getVue());
    }

    @Test
    public void everyTapPlaysTheVideoAndCountsTowardsTheInterstitial() {
        RecipeDetailActivity detail = detail(stored(101).getId());
        // The click count lives in the app's private preferences file and is read here directly.
        SharedPreferences prefs = detail.getSharedPreferences("com.callario.cooktasty", Context.MODE_PRIVATE);
        for (int tap = 1; tap <= 4; tap++) {
            // Taps alternate between the header image on odd taps and the video icon on even taps;
            // each adds one click, so after tap n the count is n, and each tap starts the player.
            detail.findViewById(tap % 2 == 0 ? R.id.videoIcon : R.id.activity_detail_image).performClick();
            assertEquals(tap, prefs.getInt("clicks", 0));
            assertEquals(YouTubePlayerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void missingRecipeFinishesTheDetailAndLinkedScreens() {
        // Row id 999 and a link intent with no id both find no recipe, so each screen finishes
        // instead of showing one.
        assertTrue(detail(999).isFinishing());
        assertTrue(Robolectric.buildActivity(DeepLinkRecipeActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void linkedRecipeShowsMarksViewedTogglesSharesAndPlays() {
        // The deep-link screen takes the recipe_id as an int under "id", unlike the detail
        // screen's row id.
        DeepLinkRecipeActivity linked = Robolectric.buildActivity(DeepLinkRecipeActivity.class,
                new Intent().putExtra("id", 1203)).setup().get();
        assertEquals("Banana Bread Pudding", text(linked, R.id.image_title));
        assertEquals(1, stored(1203).getVue());
        linked.findViewById(R.id.heartLn).performClick();
        // This recipe is the first favorite set in this test, so it heads the favorites list.
        assertEquals("Banana Bread Pudding", new Recipe().getFavorites().get(0).getTitle());
        linked.findViewById(R.id.eyeLn).performClick();
        assertEquals(0, stored(1203).getVue());
        // On the linked screen the header image, rather than the video icon, is the tap that plays
        // the video.
        assertSharesAndPlays(linked, 1203, "Banana Bread Pudding", R.id.activity_detail_image);
    }
}
