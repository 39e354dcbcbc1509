/*
 * Shows one recipe picked by the long "recipe" intent extra, after loading it from the local
 * database through ActiveAndroid. onCreate marks the recipe as viewed, logs analytics events,
 * wires the view, favorite and share toggles, and loads a YouTube thumbnail whose dominant colour
 * tints the title bar. Taps on the image or video icon share a click counter kept in
 * SharedPreferences; every show_ad_every-th tap tries an interstitial before the video plays, and
 * the other taps play the video at once. The interstitial must exist before any tap, so onCreate
 * creates it last, and every playback path requests the next ad.
 */
package com.callario.cooktasty.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.callario.cooktasty.R;
import com.callario.cooktasty.localDatabase.Recipe;
import com.callario.cooktasty.other.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.thefinestartist.ytpa.enums.Orientation;

public class RecipeDetailActivity extends AppCompatActivity {


    TextView title, description;
    ImageView image, videoIcon, category_icon;
    LinearLayout eyeLN,heartLN,shareLN;
    ImageView iconEye,iconHeart,iconShare;
    RelativeLayout imageRL;
    /**
     * Created and given its first load request at the end of onCreate; the tap handlers
     * dereference it without a null check, which works only because taps cannot arrive before
     * onCreate returns.
     */
    InterstitialAd mInterstitialAd;
    /**
     * The bar behind the title whose background changeBackgroundColor animates once a thumbnail
     * has loaded.
     */
    private View mTitleContainer;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe_details);


        // google analytics part
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A missing extra yields 0, which the query below is expected not to match, so the
        // activity closes instead of showing an empty screen.
        long id = getIntent().getLongExtra("recipe", 0);
        selectedRecipe = new Select().from(Recipe.class).where("Id = ?", id).executeSingle();
        if (selectedRecipe != null) {
            // add vue to recipe when show details
            selectedRecipe.setVue(1);
            selectedRecipe.save();
            // google analytics part
            String recipetitle=selectedRecipe.getTitle().replaceAll(" ","_").toLowerCase();
            String recipeCategory=selectedRecipe.getCategory().getCategory_name().replaceAll(" ","_").toLowerCase();
            Log.i("title",recipetitle);
            Log.i("category",recipeCategory);
            Bundle bundle = new Bundle();
            // The item id is prefixed here, so recipe_id 42 becomes "Recipe42"; the share event
            // further down sends the bare "42".
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Recipe"+String.valueOf(selectedRecipe.getRecipe_id()));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, recipetitle);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, recipeCategory);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            Bundle bundle2 = new Bundle();
            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "Recipe"+String.valueOf(selectedRecipe.getRecipe_id()));
            bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, recipetitle);
            bundle2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Recipe");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);
        } else {
            // Returning right after finish matters, because every line below dereferences
            // selectedRecipe.
            finish();
            return;
        }

        image = (ImageView) findViewById(R.id.activity_detail_image);
        title = (TextView) findViewById(R.id.image_title);
        description = (TextView) findViewById(R.id.description);
        imageRL = (RelativeLayout) findViewById(R.id.imageRL);
        videoIcon = (ImageView) findViewById(R.id.videoIcon);
        category_icon = (ImageView) findViewById(R.id.category_icon);
        mTitleContainer = findViewById(R.id.mTitleContainer);
        eyeLN=(LinearLayout) findViewById(R.id.eyeLn);
        heartLN=(LinearLayout) findViewById(R.id.heartLn);
        shareLN=(LinearLayout)findViewById(R.id.shareLn);
        iconHeart=(ImageView)findViewById(R.id.iconHeart);
        iconEye=(ImageView)findViewById(R.id.iconEye);
        iconShare=(ImageView) findViewById(R.id.iconShare);

        title.setText(selectedRecipe.getTitle());
        description.setText(selectedRecipe.getDescription());


        // Toggles the viewed flag. Only the value 1 counts as on, so any other stored value
        // switches to 1 and the tinted icon. The record is saved before the icon is swapped, so
        // the screen only changes after the write.
        eyeLN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable img = getResources().getDrawable( R.drawable.recipes_eye);
                // A fresh drawable is fetched and wrapped on each tap, so tinting it never alters
                // the copy used at start-up.
                if (selectedRecipe.getVue()==1){
                    // edit vue db
                    selectedRecipe.setVue(0);
                    // end vue db
                    img = DrawableCompat.wrap(img);
                    DrawableCompat.setTintList(img, ColorStateList.valueOf(getResources().getColor(R.color.white)));
                }else{
                    // edit vue db
                    selectedRecipe.setVue(1);
                    // end vue db
                    img = DrawableCompat.wrap(img);
                    DrawableCompat.setTintList(img, ColorStateList.valueOf(getResources().getColor(R.color.favorite_color)));
                }
                selectedRecipe.save();
                iconEye.setImageDrawable(img);
            }
        });
        // Same toggle pattern as the eye, applied to the favorite flag: 1 becomes 0 with a white
        // icon, anything else becomes 1 with the favorite colour.
        heartLN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable img = getResources().getDrawable( R.drawable.recipes_heart);
                if (selectedRecipe.getFavorite()==1){
                    // edit favorite db
                    selectedRecipe.setFavorite(0);
                    // end favorite db
                    img = DrawableCompat.wrap(img);
                    DrawableCompat.setTintList(img, ColorStateList.valueOf(getResources().getColor(R.color.white)));
                }else{
                    // edit favorite db
                    selectedRecipe.setFavorite(1);
                    // end favorite db
                    img = DrawableCompat.wrap(img);
                    DrawableCompat.setTintList(img, ColorStateList.valueOf(getResources().getColor(R.color.favorite_color)));
                }
                selectedRecipe.save();
                iconHeart.setImageDrawable(img);
            }
        });


        // Logs a share event, then offers the recipe through the system chooser as plain text; any
        // exception raised while building or starting the intent is caught and logged, leaving the
        // screen as it was.
        shareLN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // google analytics share event
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,String.valueOf(selectedRecipe.getRecipe_id()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,selectedRecipe.getTitle().replaceAll(" ","_").toLowerCase());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
                // share recipe
                try {
                    Log.i("im here", "hello");
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // The shared text is four lines: the share description string, the title, the
                    // download string and the recipe's deep link.
                    i.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_recipe_desc)+"\n"+selectedRecipe.getTitle()+"\n"+getResources().getString(R.string.download)+"\n"+selectedRecipe.getDeepLink());
                    Log.i("im here", "hello2");
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.share_recipe)));
                    Log.i("im here", "hello3");

                }
                catch (Exception e) {
                    Log.i("im here", "im here");
                    Log.i("error",e.getMessage());
                }
            }
        });

        // recipe in favorite list or no ?
        if (selectedRecipe.getFavorite()==1){
            // change color add favorite if true
            Drawable img = getResources().getDrawable( R.drawable.recipes_heart );
            Drawable wrappedDrawable = DrawableCompat.wrap(img);
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(getResources().getColor(R.color.favorite_color)));
            iconHeart.setImageDrawable(wrappedDrawable);
        }else{
            Drawable img = getResources().getDrawable( R.drawable.recipes_heart );
            Drawable wrappedDrawable = DrawableCompat.wrap(img);
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(getResources().getColor(R.color.white)));
            iconHeart.setImageDrawable(wrappedDrawable);
        }

        // recipe was read or no ?
        if (selectedRecipe.getVue()==1){
            // change color add vue if true
            Drawable img = getResources().getDrawable( R.drawable.recipes_eye );
            Drawable wrappedDrawable = DrawableCompat.wrap(img);
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(getResources().getColor(R.color.favorite_color)));
            iconEye.setImageDrawable(wrappedDrawable);
        }else{
            Drawable img = getResources().getDrawable( R.drawable.recipes_eye );
            Drawable wrappedDrawable = DrawableCompat.wrap(img);
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(getResources().getColor(R.color.white)));
            iconEye.setImageDrawable(wrappedDrawable);
        }
        // Every show_ad_every-th tap, counting from 0, tries an ad; the others play at once. For
        // example, with the resource at 3, counts 0, 3, 6 try the ad and 1, 2, 4, 5 play directly.
        // The resource must be greater than zero or the modulo throws. When no ad is loaded yet,
        // the video plays anyway and a new load is started. The counter rises after either choice,
        // so a missed ad slot is not retried on the next tap.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((getCounter() % getResources().getInteger(R.integer.show_ad_every)) == 0) {
                    if(mInterstitialAd.isLoaded()){
                        // Playback for this path is deferred to the ad listener's onAdClosed,
                        // which plays the video and reloads an ad.
                        mInterstitialAd.show();
                    }else{
                        playVideo();
                        requestNewInterstitial();
                    }
                }
                else {
                    playVideo();
                    requestNewInterstitial();
                }

                incrementCounter();
            }
        });
        // Identical logic to the image tap, so both views advance the same shared counter.
        videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((getCounter() % getResources().getInteger(R.integer.show_ad_every)) == 0) {
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                    }else{
                        playVideo();
                        requestNewInterstitial();
                    }
                }
                else {
                    playVideo();
                    requestNewInterstitial();
                }

                incrementCounter();
            }
        });

        // Loads the thumbnail in up to three attempts: the max-resolution image from Picasso's
        // cache only, then the same URL over the network, then the medium-quality image. Each
        // success recolours the title bar from the bitmap. If all three fail, the image and bar
        // colour stay as they were.
        final String thumbnail_url = "https://img.youtube.com/vi/" + selectedRecipe.getVideo() + "/maxresdefault.jpg";
        Picasso.with(this)
                .load(thumbnail_url)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(image, new Callback.EmptyCallback() {
                    @Override
                    public void onSuccess() {
                        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                        changeBackgroundColor(bitmap);
                    }

                    @Override
                    public void onError() {

                        Picasso.with(RecipeDetailActivity.this)
                                .load(thumbnail_url)
                                .into(image, new Callback.EmptyCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                                        changeBackgroundColor(bitmap);
                                    }

                                    @Override
                                    public void onError() {
                                        // This local shadows the outer URL, switching the last
                                        // attempt to the smaller thumbnail, which is more likely
                                        // to exist than the max-resolution one.
                                        final String thumbnail_url = "https://img.youtube.com/vi/" + selectedRecipe.getVideo() + "/mqdefault.jpg";
                                        Picasso.with(RecipeDetailActivity.this)
                                                .load(thumbnail_url)
                                                .into(image, new Callback.EmptyCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                                                        changeBackgroundColor(bitmap);
                                                    }

                                                    @Override
                                                    public void onError() {

                                                    }
                                                });
                                    }
                                });

                    }
                });

        // setTransitionName exists only from API 21, hence the guard; the name pairs the cover
        // image with a shared-element transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            image.setTransitionName("imageCover");
        }

        // category icon change
        // This default icon stays for any category id outside 1 to 13.
        Drawable img = getResources().getDrawable(R.drawable.recipes_slow_cooker);
        // Maps category ids 1 to 13 to their icons.
        switch (selectedRecipe.getCategory().getCategory_id()) {
            case 1:
                img = getResources().getDrawable(R.drawable.recipes_slow_cooker);
                break;
            case 2:
                img = getResources().getDrawable(R.drawable.recipes_how_to);
                break;
            case 3:
                img = getResources().getDrawable(R.drawable.recipes_vegetarian);
                break;
            case 4:
                img = getResources().getDrawable(R.drawable.recipes_pasta);
                break;
            case 5:
                img = getResources().getDrawable(R.drawable.recipes_one_pot);
                break;
            case 6:
                img = getResources().getDrawable(R.drawable.recipes_happy_hour);
                break;
            case 7:
                img = getResources().getDrawable(R.drawable.recipes_breakfast);
                break;
            case 8:
                img = getResources().getDrawable(R.drawable.recipes_five_ingerdients);
                break;
            case 9:
                img = getResources().getDrawable(R.drawable.recipes_four_ways);
                break;
            case 10:
                img = getResources().getDrawable(R.drawable.recipes_appetizer);
                break;
            case 11:
                img = getResources().getDrawable(R.drawable.recipes_junior);
                break;
            case 12:
                img = getResources().getDrawable(R.drawable.recipes_desserts);
                break;
            case 13:
                img = getResources().getDrawable(R.drawable.recipes_dinner);
                break;
        }
        Drawable wrappedDrawable = DrawableCompat.wrap(img);
        DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(getResources().getColor(R.color.white)));
        category_icon.setImageDrawable(img);

        // The banner loads independently of the interstitial and has no listener, so a failed
        // banner load does not affect playback.
        initBanner();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id2));

        // The listener is set before the first load so a closed ad always leads to the video and a
        // fresh request.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                playVideo();
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load so that an ad may already be ready for the first tap,
        // which falls on counter value 0 the first time the app is used.
        requestNewInterstitial();
    }
    /**
     * Each call starts a new load for the single interstitial instance. It is called after every
     * playback path, so the next ad slot finds an ad loaded if the request succeeds.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("AA1DCE7E17435DC961DDF62D64FEB7BE")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Looks up the banner by id in the current layout, so it must run after setContentView.
     */
    public void initBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }

    /**
     * Picks the palette's vibrant colour, falling back to app_color when the image has no vibrant
     * swatch. It then animates the title bar from the fixed image_without_palette colour to that
     * result, so the animation starts from the same colour every time.
     */
    public void changeBackgroundColor(Bitmap bitmap) {
        Palette p = Palette.from(bitmap).generate();
        int default_color = getResources().getColor(R.color.app_color);
        int vibrantColor = p.getVibrantColor(default_color);
        Utils.animateViewColor(mTitleContainer, getResources().getColor(R.color.image_without_palette), vibrantColor);
    }

    public int getCounter() {
        // The click count lives in the "clicks" key, defaults to 0, and survives app restarts.
        SharedPreferences prefs = this.getSharedPreferences("com.callario.cooktasty", MODE_PRIVATE);
        return prefs.getInt("clicks", 0);
    }

    /**
     * A read, increment and write on the same key; apply updates the in-memory value at once and
     * writes to disk in the background, so the next getCounter already sees the new count.
     */
    public void incrementCounter() {
        SharedPreferences prefs = this.getSharedPreferences("com.callario.cooktasty", MODE_PRIVATE);
        int counter = prefs.getInt("clicks", 0);

        counter++;
        prefs.edit().putInt("clicks", counter).apply();
    }

    /**
     * Hands the recipe's video id to the YouTube player screen, locked to landscape, with the
     * player's own error handling enabled; FLAG_ACTIVITY_NEW_TASK starts the player in a new task
     * rather than stacking it in this one.
     */
    public void playVideo() {
        Intent intent = new Intent(RecipeDetailActivity.this, YouTubePlayerActivity.class);
        intent.putExtra("video_id", selectedRecipe.getVideo());
        intent.putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT);
        intent.putExtra("orientation", Orientation.ONLY_LANDSCAPE);
        intent.putExtra("show_audio_ui", true);
        intent.putExtra("handle_error", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Loaded once in onCreate and read by every listener and helper; each of them assumes it is
     * non-null, which holds because onCreate finishes early when the lookup fails.
     */
    Recipe selectedRecipe;
}
