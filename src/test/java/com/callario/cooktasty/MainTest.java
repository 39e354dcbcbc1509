/*
 * Exercises the main screen as a user would: each test downloads the recipes through the splash
 * screen, follows it to MainActivity, and then works the drawer, menu, list rows and dialogs.
 * Helpers bind list rows by hand to read their text, click drawer entries by identifier and fill
 * in the search dialog. The main looper is idled after each action so that its effects are visible
 * to the assertions.
 */
package com.callario.cooktasty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.callario.cooktasty.activities.MainActivity;
import com.callario.cooktasty.activities.RecipeDetailActivity;
import com.callario.cooktasty.localDatabase.Recipe;
import com.google.android.gms.ads.AdView;
import com.mikepenz.aboutlibraries.ui.LibsActivity;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        // Driver.download resets Picasso and the server state first, so every test starts from a
        // fresh download.
        main = Driver.follow(Driver.download(new Intent()));
    }

    private List<String> shownTitles() {
        RecyclerView list = main.findViewById(R.id.recipes_list);
        List<String> titles = new ArrayList<>();
        // Each row is bound into a new holder, so the titles come from the adapter's data in
        // order, including rows not laid out on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) bindRow(list, i).findViewById(R.id.item_image_author)).getText().toString());
        }
        return titles;
    }

    private static View bindRow(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private void clickDrawer(int identifier) {
        // main.result is the drawer; its ListView mixes section headers and items, so the position
        // of an identifier is searched for rather than assumed.
        ListView list = main.result.getListView();
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof IDrawerItem && ((IDrawerItem) item).getIdentifier() == identifier) {
                // performItemClick calls the list's item click listener as a tap would.
                list.performItemClick(null, p, list.getItemIdAtPosition(p));
                Driver.idle();
                return;
            }
        }
        // An identifier that is not found fails the test at once instead of silently clicking
        // nothing.
        throw new AssertionError("no drawer item " + identifier);
    }

    private String title() {
        return ((Toolbar) main.findViewById(R.id.activity_main_toolbar)).getTitle().toString();
    }

    @Test
    public void mainScreenShowsToolbarDrawerBannerAndAllRecipes() {
        assertNotNull(main.getSupportActionBar());
        List<String> names = new ArrayList<>();
        for (IDrawerItem item : main.result.getDrawerItems()) {
            // Sections are wrapped in brackets so the expected list tells them apart from items; a
            // primary item uses its name resource unless that is -1, and then its plain name.
            if (item instanceof SectionDrawerItem) {
                names.add("[" + main.getString(((SectionDrawerItem) item).getNameRes()) + "]");
            } else {
                PrimaryDrawerItem primary = (PrimaryDrawerItem) item;
                names.add(primary.getNameRes() != -1 ? main.getString(primary.getNameRes()) : primary.getName());
            }
        }
        assertEquals(List.of("All", "Favorites", "Rate us", "Share", "About", "[Categories]",
                "Slow Cooker", "Vegetarian", "Pasta", "Desserts"), names);
        // Index 8 counts from zero: All through About are 0 to 4, the Categories section is 5,
        // then Slow Cooker 6, Vegetarian 7 and Pasta 8.
        PrimaryDrawerItem pasta = (PrimaryDrawerItem) main.result.getDrawerItems().get(8);
        assertEquals(4, pasta.getIdentifier());
        assertEquals(R.drawable.recipes_pasta, shadowOf(pasta.getIcon()).getCreatedFromResId());
        // The All list shows all 12 downloaded recipes.
        assertEquals(12, shownTitles().size());
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void drawerBrowsesFavoritesCategoryAndAll() {
        // Recipe 1202 is stored as a favorite before any drawer click, so the Favorites list,
        // which is read when its fragment creates its view, includes it.
        Recipe favorite = new Select().from(Recipe.class).where("recipe_id = ?", 1202).executeSingle();
        favorite.setFavorite(1);
        favorite.save();
        // Drawer identifiers are the ids RecipesFragment expects: 100 for favorites, 4 for a
        // category, 0 for all; the toolbar title follows each choice.
        clickDrawer(100);
        assertEquals("Favorites", title());
        assertEquals(List.of("Strawberry Shortcake"), shownTitles());
        clickDrawer(4);
        assertEquals("Pasta", title());
        List<String> pasta = shownTitles();
        // Sorted because the order the category query returns is not what this test checks.
        pasta.sort(null);
        assertEquals(List.of("Baked Ziti", "Creamy Pesto Penne", "One Pan Lemon Pasta"), pasta);
        clickDrawer(0);
        assertEquals("All", title());
        assertEquals(12, shownTitles().size());
    }

    @Test
    public void rateUsOpensMarketOrElseTheStorePage() {
        // With activity checking off, the market intent is recorded as started even though nothing
        // handles it.
        clickDrawer(101);
        assertEquals(Uri.parse("market://details?id=com.callario.cooktasty"), shadowOf(main).getNextStartedActivity().getData());
        // With checking on, an intent with no handler can't start; registering a browser for the
        // store page lets the web link be seen as the one started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.callario.cooktasty"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        clickDrawer(101);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void shareSendsStoreLinkAndLogsShareEvent() {
        clickDrawer(102);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is wrapped in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.download) + "\nhttps://play.google.com/store/apps/details?id=com.callario.cooktasty",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Analytics events are found in the log under the FirebaseAnalytics tag; any entry
        // starting with "share " passes.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("share ")));
    }

    @Test
    public void aboutOpensLibrariesScreen() throws Exception {
        clickDrawer(103);
        // The about screen is built from the intent the drawer click started, so its extras, such
        // as the theme, can be checked.
        LibsActivity libs = Driver.follow(main);
        assertEquals(main.getString(R.string.about), libs.getSupportActionBar().getTitle());
        assertEquals(R.style.AboutLibrariesTheme, libs.getIntent().getSerializableExtra("ABOUT_LIBRARIES_THEME"));
    }

    @Test
    public void shuffleReordersAndSearchFiltersIgnoringCase() {
        List<String> before = shownTitles();
        shadowOf(main).clickMenuItem(R.id.action_shuffle);
        List<String> after = shownTitles();
        // Comparing sorted copies afterwards shows the shuffle only reordered the rows, adding or
        // losing none.
        assertNotEquals(before, after);
        after.sort(null);
        before.sort(null);
        assertEquals(before, after);
        // "PASTA" matches only the title containing "pasta"; the other two pasta recipes, "Baked
        // Ziti" and "Creamy Pesto Penne", lack the word.
        search("PASTA");
        assertEquals(List.of("One Pan Lemon Pasta"), shownTitles());
        // The empty search brings back all 12 rows, showing that search starts from the full list
        // rather than from the previous result.
        search("");
        assertEquals(12, shownTitles().size());
    }

    private void search(String word) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The dialog's EditText has no id, so it is found by walking the dialog's views by type.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(word);
        // The positive button's listener passes the field's text to the fragment's search.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.idle();
    }

    /**
     * Depth-first walk that returns the first view of the given type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rowShowsRecipeLoadsThumbnailColoursAndOpensDetail() throws Exception {
        // The first stored recipe is also the first row of the All list, which holds the same
        // objects, so setting its favorite flag before binding makes the heart show.
        Recipe first = ((CustomApplication) main.getApplication()).getAllRecipes().get(0);
        first.setFavorite(1);
        first.save();
        RecyclerView list = main.findViewById(R.id.recipes_list);
        View row = bindRow(list, 0);
        assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.item_image_author)).getText().toString());
        // The first recipe belongs to Slow Cooker, shown by its name and its icon.
        assertEquals("Slow Cooker", ((TextView) row.findViewById(R.id.item_image_date)).getText().toString());
        assertEquals(R.drawable.recipes_slow_cooker, shadowOf(((ImageView) row.findViewById(R.id.icon_type)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iconHeart).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iconEye).getVisibility());
        // The row background stays dark grey until a thumbnail loads; Driver's handler serves a
        // 32-pixel image filled with rgb(200, 30, 30), and an extra simulated second lets any
        // colour change settle.
        int unloaded = main.getResources().getColor(R.color.dark_grey);
        Driver.idleUntil(() -> ((ColorDrawable) row.getBackground()).getColor() != unloaded);
        Driver.idleFor(1000);
        int palette = ((ColorDrawable) row.getBackground()).getColor();
        // Red above 150 and green below 60 accept colours near the served rgb(200, 30, 30).
        assertTrue("the thumbnail's red", Color.red(palette) > 150 && Color.green(palette) < 60);
        // Tapping the image opens the detail screen with the row's id as a long extra.
        row.findViewById(R.id.item_image_img).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals((long) first.getId(), detail.getLongExtra("recipe", 0));
    }

    @Test
    public void recycledRowWhoseThumbnailsFailOpensItsNewRecipe() throws Exception {
        RecyclerView list = main.findViewById(R.id.recipes_list);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        ImageView thumbnail = holder.itemView.findViewById(R.id.item_image_img);
        Driver.idleUntil(() -> thumbnail.getDrawable() != null);
        // From here every thumbnail request throws, so the rebound row's loads fail.
        Driver.thumbnailsGone = true;
        list.getAdapter().bindViewHolder(holder, 1);
        // A simulated second lets the failing loads and their callbacks finish before the tap.
        Driver.idleFor(1000);
        holder.itemView.performClick();
        Recipe second = ((CustomApplication) main.getApplication()).getAllRecipes().get(1);
        assertEquals((long) second.getId(), shadowOf(main).getNextStartedActivity().getLongExtra("recipe", 0));
    }
}
