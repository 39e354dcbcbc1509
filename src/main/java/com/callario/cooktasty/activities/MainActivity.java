/*
 * Runs the app's main screen: a toolbar, a navigation drawer, a container that shows recipe lists,
 * and a banner ad. onCreate builds the drawer from fixed entries, then appends one entry per
 * category row read from the local database. A drawer click is routed by the item's identifier.
 * List entries swap a new RecipesFragment into frame_container, while the rest open the store, a
 * share chooser or the libraries screen. The search menu item is forwarded to whichever callback
 * was last registered, and the static active flag records whether the activity is between start
 * and stop.
 */
package com.callario.cooktasty.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.activeandroid.query.Select;
import com.callario.cooktasty.CustomApplication;
import com.callario.cooktasty.R;
import com.callario.cooktasty.fragments.RecipesFragment;
import com.callario.cooktasty.localDatabase.Category;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to 1 in onCreate, onStart and onResume and to 0 in onStop, so it reads 1 from creation
     * until the activity is stopped.
     */
    public static int active;

    Context context;
    /**
     * Holds the fragment last put into frame_container; the drawer listener and onCreate both
     * reassign it before committing.
     */
    Fragment mFragment = null;
    /**
     * Built in onCreate before the category loop, which needs it to append items, so it is null
     * until then.
     */
    public Drawer.Result result ;
    private FragmentManager mFragmentManager;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in a field because the share case in the drawer listener logs an event through it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        active = 1;

        context = this;
        mFragmentManager = getSupportFragmentManager();

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_color));
        setSupportActionBar(toolbar);
        // The drawer is tied to this toolbar below, so the home button acts as the drawer toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        final CustomApplication customApplication = (CustomApplication) this.getApplicationContext();

        // Only fixed entries are given here; category entries are appended after build() so they
        // appear below the section header.
        result = new Drawer()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHeader(R.layout.header)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.category_all).withIdentifier(0).withIcon(FontAwesome.Icon.faw_globe),
                        new PrimaryDrawerItem().withName(R.string.category_featured).withIdentifier(100).withIcon(FontAwesome.Icon.faw_heart),
                        new PrimaryDrawerItem().withName(R.string.rate_us).withIdentifier(101).withIcon(FontAwesome.Icon.faw_star),
                        new PrimaryDrawerItem().withName(R.string.share).withIdentifier(102).withIcon(FontAwesome.Icon.faw_share),
                        new PrimaryDrawerItem().withName(R.string.about).withIdentifier(103).withIcon(FontAwesome.Icon.faw_info),
                        new SectionDrawerItem().withName(R.string.category_section_categories)
                )
                .withSelectedItem(0)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        if (drawerItem != null) {
                            // 0 and 100 open recipe lists, 101 and 102 are actions, and every
                            // other value is treated as a category id. Category ids must not be 0
                            // or 100–103, or they would be caught by the fixed cases.
                            switch (drawerItem.getIdentifier()) {
                                case 0:
                                    mFragment = RecipesFragment.newInstance(0);
                                    toolbar.setTitle("All");
                                    break;

                                case 100:
                                    mFragment = RecipesFragment.newInstance(100);
                                    toolbar.setTitle("Favorites");
                                    break;

                                // Tries the market: scheme first; when no activity handles it,
                                // ActivityNotFoundException switches to the web page for the same
                                // package.
                                case 101:
                                    String appPackageName = getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    break;

                                // Logs a share event before building the chooser, so the event is
                                // recorded even if the user then cancels the chooser.
                                case 102:
                                    Bundle params = new Bundle();
                                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "share_app");
                                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "share_app");
                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);

                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    String shareBody =
                                            getResources().getString(R.string.download)
                                            + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_recipe)));
                                    break;

                                // The listed names are left out of the library list shown on the
                                // about screen.
                                case 103:
                                    /* start the LibsActivity */
                                    new LibsBuilder()
                                            .withExcludedLibraries("gson", "ion", "ActiveAndroid", "OkHttp", "Picasso", "Retrofit", "snackbar", "ErrorView", "AboutLibraries")
                                            .withActivityTitle(getString(R.string.about))
                                            .withActivityTheme(R.style.AboutLibrariesTheme)
                                            .start(MainActivity.this);
                                    break;

                                default:
                                    // Reached by the items added in the category loop, whose
                                    // identifier is the category_id. For example, id 4 opens
                                    // RecipesFragment.newInstance(4) and titles the toolbar with
                                    // row 4's name.
                                    mFragment = RecipesFragment.newInstance(drawerItem.getIdentifier());
                                    Category category = new Select().from(Category.class).where("category_id = ?", drawerItem.getIdentifier()).executeSingle();
                                    toolbar.setTitle(category.getCategory_name());
                                    break;
                            }
                           // For 101 to 103 mFragment is not reassigned, so this transaction uses
                           // the fragment already shown.
                           mFragmentManager.beginTransaction().replace(R.id.frame_container, mFragment).commit();
                        }
                    }
                })
                .build();

        // Reads every Category row; an empty table leaves the drawer with only the fixed entries.
        List<Category> categories = new Select().from(Category.class).execute();

        for (int i = 0; i < categories.size(); i++) {

            // Acts as the fallback icon, so any category_id outside 1 to 13 shows the slow cooker
            // image.
            Drawable icon = getResources().getDrawable(R.drawable.recipes_slow_cooker);
            switch (categories.get(i).getCategory_id()) {
                case 1:
                    icon = getResources().getDrawable(R.drawable.recipes_slow_cooker);
                    break;
                case 2:
                    icon = getResources().getDrawable(R.drawable.recipes_how_to);
                    break;
                case 3:
                    icon = getResources().getDrawable(R.drawable.recipes_vegetarian);
                    break;
                case 4:
                    icon = getResources().getDrawable(R.drawable.recipes_pasta);
                    break;
                case 5:
                    icon = getResources().getDrawable(R.drawable.recipes_one_pot);
                    break;
                case 6:
                    icon = getResources().getDrawable(R.drawable.recipes_happy_hour);
                    break;
                case 7:
                    icon = getResources().getDrawable(R.drawable.recipes_breakfast);
                    break;
                case 8:
                    icon = getResources().getDrawable(R.drawable.recipes_five_ingerdients);
                    break;
                case 9:
                    icon = getResources().getDrawable(R.drawable.recipes_four_ways);
                    break;
                case 10:
                    icon = getResources().getDrawable(R.drawable.recipes_appetizer);
                    break;
                case 11:
                    icon = getResources().getDrawable(R.drawable.recipes_junior);
                    break;
                case 12:
                    icon = getResources().getDrawable(R.drawable.recipes_desserts);
                    break;
                case 13:
                    icon = getResources().getDrawable(R.drawable.recipes_dinner);
                    break;
                default:
                    break;
            }

            // Wrapping lets the tint apply across API levels; every category icon gets the same
            // dark grey tint regardless of its own colors.
            Drawable wrappedDrawable = DrawableCompat.wrap(icon);
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(getResources().getColor(R.color.dark_grey)));

            // The identifier is the category_id, which the listener's default case uses both for
            // the fragment argument and for the title lookup.
            result.addItem(new PrimaryDrawerItem().withName(categories.get(i).getCategory_name()).withIdentifier(categories.get(i).getCategory_id()).withIcon(wrappedDrawable));
        }

        // Shows the All list on launch, matching the item selected in the drawer. The drawer
        // listener only fires on clicks.
        mFragment = RecipesFragment.newInstance(0);
        mFragmentManager.beginTransaction().replace(R.id.frame_container, mFragment).commit();
        result.getListView().setVerticalScrollBarEnabled(false);

        // Must run after setContentView, because it looks up adView in that layout.
        initBanner();
    }

    /**
     * Loads a default ad request into the adView from activity_main; it adds no targeting.
     */
    public void initBanner(){
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Initiate a generic request to load it with an ad.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // After inflating, both action icons are replaced with white Font Awesome drawables sized
        // for the action bar.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_shuffle);
        item.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_random).color(Color.WHITE).actionBarSize());

        item = menu.findItem(R.id.action_search);
        item.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_search).color(Color.WHITE).actionBarSize());

        return true;
    }

    /**
     * Holds a single listener, so a later call to setSearchRequestedCallback replaces the earlier
     * one; it stays null until set.
     */
    private SearchRequestedCallback mSearchRequestedCallback;

    /**
     * Implemented by whatever should react to the toolbar search action; the activity itself
     * performs no search.
     */
    public interface SearchRequestedCallback {
        void onSearchRequested();
    }

    public void setSearchRequestedCallback(SearchRequestedCallback callback) {
        mSearchRequestedCallback = callback;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search action is consumed only when a callback is registered. Otherwise it falls
        // through and returns false like every other item.
        if (item.getItemId() == R.id.action_search && mSearchRequestedCallback != null) {
            mSearchRequestedCallback.onSearchRequested();
            return true;
        }
        // Returning false leaves items such as shuffle unhandled here, so they can be dispatched
        // to fragments' own onOptionsItemSelected.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart(); 
        // Re-sets the flag when the activity returns from the stopped state, where onCreate does
        // not run again.
        active = 1;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        active = 1;
    }

    @Override
    public void onStop () {
        super.onStop();
        // Cleared once the activity is no longer visible; it is set again by onStart or onResume.
        active = 0;
    }
}
