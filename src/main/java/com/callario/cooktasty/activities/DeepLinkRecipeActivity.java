/*
 * Shows one recipe, found in the local ActiveAndroid table by the "id" intent extra, and finishes
 * at once if no recipe matches. Opening the screen marks the recipe as viewed. The eye and heart
 * buttons toggle the viewed and favorite flags, save them, and retint their icons between white
 * and favorite_color. Share sends a plain-text message through a chooser, and tapping the image or
 * the video icon opens a YouTube player activity. The YouTube thumbnail loads through Picasso with
 * a chain of fallbacks, and each successful load passes its bitmap to changeBackgroundColor, which
 * colors the title container from the image's palette. A banner ad is requested last.
 */
package com.callario.cooktasty.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.callario.cooktasty.R;
import com.callario.cooktasty.localDatabase.Recipe;
import com.callario.cooktasty.other.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.thefinestartist.ytpa.YouTubePlayerActivity;
import com.thefinestartist.ytpa.enums.Orientation;

public class DeepLinkRecipeActivity extends AppCompatActivity{

    /**
     * Cover view. Picasso loads the thumbnail into it, and its drawable is read back to build the
     * palette.
     */
    ImageView image;
    ImageView videoIcon;

    TextView title, description;
    RelativeLayout imageRL;
    ImageView category_icon;
    /**
     * The view that changeBackgroundColor colors from the thumbnail's vibrant swatch.
     */
    private View mTitleContainer;

    LinearLayout eyeLN, heartLN, shareLN;

    ImageView iconHeart;
    ImageView iconEye;
    ImageView iconShare;

    TextView likesTV;

    /**
     * Set once in onCreate and read by every click listener and Picasso callback; it is non-null
     * whenever onCreate runs past the early finish.
     */
    Recipe selectedRecipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seep_link_recipe);

        // The "id" extra must match an existing recipe_id; 0 is used when the extra is absent. With
        // no such recipe there is nothing to show, and the activity finishes.
        selectedRecipe = new Select().from(Recipe.class).where("recipe_id = ?", getIntent().getIntExtra("id",0)).executeSingle();
        if (selectedRecipe == null) {
            finish();
            return;
        }
        // Opening the screen counts as viewing the recipe, so vue is set to 1 and saved before any
        // view is bound.
        selectedRecipe.setVue(1);
        selectedRecipe.save();


        image = (ImageView) findViewById(R.id.activity_detail_image);
        title =(TextView) findViewById(R.id.image_title);
        description = (TextView) findViewById(R.id.description);
        imageRL = (RelativeLayout) findViewById(R.id.imageRL);
        videoIcon = (ImageView) findViewById(R.id.videoIcon);
        category_icon =  (ImageView) findViewById(R.id.category_icon);
        mTitleContainer = findViewById(R.id.mTitleContainer);

        //Likes & favorites & share
        eyeLN = (LinearLayout) findViewById(R.id.eyeLn);
        heartLN = (LinearLayout)findViewById(R.id.heartLn);
        shareLN = (LinearLayout) findViewById(R.id.shareLn);

        iconHeart = (ImageView) findViewById(R.id.iconHeart);
        iconEye = (ImageView) findViewById(R.id.iconEye);
        iconShare = (ImageView) findViewById(R.id.iconShare);

        title.setText(selectedRecipe.getTitle());
        description.setText(selectedRecipe.getDescription());

        // Flips vue between 1 and 0. Any stored value other than 1 counts as off and becomes 1.
        // The record is saved on every tap, and a freshly loaded eye drawable is tinted white for
        // off or favorite_color for on.
        eyeLN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable eyeDraw = getResources().getDrawable(R.drawable.recipes_eye);
                if(selectedRecipe.getVue() == 1){
                    selectedRecipe.setVue(0);
                    // DrawableCompat.wrap before setTintList lets the tint apply on platform
                    // versions that have no native drawable tinting.
                    eyeDraw = DrawableCompat.wrap(eyeDraw);
                    DrawableCompat.setTintList(eyeDraw, ColorStateList.valueOf(getResources().getColor(R.color.white)));

                }else {
                    selectedRecipe.setVue(1);
                    eyeDraw = DrawableCompat.wrap(eyeDraw);
                    DrawableCompat.setTintList(eyeDraw, ColorStateList.valueOf(getResources().getColor(R.color.favorite_color)));
                }
                selectedRecipe.save();
                iconEye.setImageDrawable(eyeDraw);
            }
        });

        // Same toggle and tint rule as the eye button, applied to the favorite flag.
        heartLN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable heartDraw = getResources().getDrawable(R.drawable.recipes_heart);
                if(selectedRecipe.getFavorite() == 1){
                    selectedRecipe.setFavorite(0);
                    heartDraw = DrawableCompat.wrap(heartDraw);
                    DrawableCompat.setTintList(heartDraw, ColorStateList.valueOf(getResources().getColor(R.color.white)));

                }else {
                    selectedRecipe.setFavorite(1);
                    heartDraw = DrawableCompat.wrap(heartDraw);
                    DrawableCompat.setTintList(heartDraw, ColorStateList.valueOf(getResources().getColor(R.color.favorite_color)));
                }
                selectedRecipe.save();
                iconHeart.setImageDrawable(heartDraw);
            }
        });

        // The shared text is four newline-separated parts: the share description, the recipe
        // title, the download string and the recipe's deep link. The chooser title comes from
        // share_recipe.
        shareLN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_recipe_desc) + "\n" + selectedRecipe.getTitle() + "\n" + getResources().getString(R.string.download) + "\n" + selectedRecipe.getDeepLink());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.share_recipe)));
            }
        });
        /*
        Favorite
         */
        Drawable favDraw;
        // The heart's initial tint follows the stored favorite flag, with the same
        // white/favorite_color rule as its tap handler.
        if(selectedRecipe.getFavorite() == 1){
            favDraw = getResources().getDrawable(R.drawable.recipes_heart);
            favDraw = DrawableCompat.wrap(favDraw);
            DrawableCompat.setTintList(favDraw, ColorStateList.valueOf(getResources().getColor(R.color.favorite_color)));
            iconHeart.setImageDrawable(favDraw);
        }else {
            favDraw = getResources().getDrawable(R.drawable.recipes_heart);
            favDraw = DrawableCompat.wrap(favDraw);
            DrawableCompat.setTintList(favDraw, ColorStateList.valueOf(getResources().getColor(R.color.white)));
            iconHeart.setImageDrawable(favDraw);
        }

        /*
        EYE
         */
        if(selectedRecipe.getVue() == 1){
            // The eye's initial tint uses the same rule as the eye tap handler: favorite_color
            // when vue is 1, white otherwise.
            Drawable vueDraw = getResources().getDrawable(R.drawable.recipes_eye);
            Drawable wrappedVueDraw = DrawableCompat.wrap(vueDraw);

            DrawableCompat.setTintList(wrappedVueDraw, ColorStateList.valueOf(getResources().getColor(R.color.favorite_color)));
            iconEye.setImageDrawable(wrappedVueDraw);
        }else {
            Drawable vueDraw = getResources().getDrawable(R.drawable.recipes_eye);
            Drawable wrappedVueDraw = DrawableCompat.wrap(vueDraw);
            DrawableCompat.setTintList(wrappedVueDraw, ColorStateList.valueOf(getResources().getColor(R.color.white)));
            iconEye.setImageDrawable(wrappedVueDraw);
        }

        // Launches the YouTube player for the recipe's video id in landscape-only mode, with the
        // audio UI shown and handle_error enabled. FLAG_ACTIVITY_NEW_TASK is set on the intent.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeepLinkRecipeActivity.this, YouTubePlayerActivity.class);
                intent.putExtra("video_id", selectedRecipe.getVideo());
                intent.putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT);
                intent.putExtra("orientation", Orientation.ONLY_LANDSCAPE);
                intent.putExtra("show_audio_ui", true);
                intent.putExtra("handle_error", true);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Repeats the image click handler exactly, so a change to the player extras must be made
        // in both places.
        videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeepLinkRecipeActivity.this, YouTubePlayerActivity.class);
                intent.putExtra("video_id", selectedRecipe.getVideo());
                intent.putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT);
                intent.putExtra("orientation", Orientation.ONLY_LANDSCAPE);
                intent.putExtra("show_audio_ui", true);
                intent.putExtra("handle_error", true);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });



        // The thumbnail URL is built from the video id, using the maxresdefault image name first.
        final String thumbnail_url = "https://img.youtube.com/vi/"+selectedRecipe.getVideo()+"/maxresdefault.jpg";

        // Cached thumbnail first, then from network, then the medium-quality thumbnail
        Picasso.with(this).load(thumbnail_url).networkPolicy(NetworkPolicy.OFFLINE).into(image, new Callback.EmptyCallback(){
            @Override
            public void onSuccess() {
                // Reads the loaded image back from the view as a BitmapDrawable, so its bitmap can
                // feed the palette.
                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                changeBackgroundColor(bitmap);
            }

            @Override
            public void onError() {
                // Second attempt: the same URL without the offline-only policy, so Picasso may
                // fetch it over the network.
                Picasso.with(DeepLinkRecipeActivity.this).load(thumbnail_url).into(image, new Callback.EmptyCallback(){
                    @Override
                    public void onSuccess() {
                        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                        changeBackgroundColor(bitmap);
                    }

                    @Override
                    public void onError() {
                        // Third attempt uses the mqdefault image name. This local variable shadows
                        // the outer URL. If this load also fails, the image is left as it was and
                        // the background color is not changed.
                        String thumbnail_url = "https://img.youtube.com/vi/"+selectedRecipe.getVideo()+"/mqdefault.jpg";

                        Picasso.with(DeepLinkRecipeActivity.this).load(thumbnail_url).into(image, new Callback.EmptyCallback(){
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

        // setTransitionName exists only from Lollipop (API 21), which is why the version is
        // checked. The name tags the image for shared-element transitions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            image.setTransitionName("imageCover");
        }

        // Default icon, kept for any category id outside 1 to 13. It is the same icon that id 1
        // picks.
        Drawable category_drw = getResources().getDrawable(R.drawable.recipes_slow_cooker);

        // Picks the icon by category_id. For example, 4 selects recipes_pasta and 13 selects
        // recipes_dinner, while 14 falls through the switch and keeps the slow-cooker default.
        switch (selectedRecipe.getCategory().getCategory_id()){
            case 1:{
                category_drw = getResources().getDrawable(R.drawable.recipes_slow_cooker);
            } break;

            case 2:{
                category_drw = getResources().getDrawable(R.drawable.recipes_how_to);

            }    break;

            case 3:{
                category_drw = getResources().getDrawable(R.drawable.recipes_vegetarian);

            }    break;

            case 4:{
                category_drw = getResources().getDrawable(R.drawable.recipes_pasta);

            }    break;

            case 5:{
                category_drw = getResources().getDrawable(R.drawable.recipes_one_pot);

            }    break;

            case 6:{
                category_drw = getResources().getDrawable(R.drawable.recipes_happy_hour);

            }    break;

            case 7:{
                category_drw = getResources().getDrawable(R.drawable.recipes_breakfast);

            }    break;

            case 8:{
                category_drw = getResources().getDrawable(R.drawable.recipes_five_ingerdients);

            }    break;

            case 9:{
                category_drw = getResources().getDrawable(R.drawable.recipes_four_ways);

            }    break;

            case 10:{
                category_drw = getResources().getDrawable(R.drawable.recipes_appetizer);

            }    break;

            case 11:{
                category_drw = getResources().getDrawable(R.drawable.recipes_junior);

            }    break;

            case 12:{
                category_drw = getResources().getDrawable(R.drawable.recipes_desserts);

            }    break;

            case 13:{
                category_drw = getResources().getDrawable(R.drawable.recipes_dinner);

            }    break;

        }

        // Tints whichever category icon was chosen white before it is shown.
        DrawableCompat.setTint(category_drw, getResources().getColor(R.color.white));

        category_icon.setImageDrawable(category_drw);

        // The banner ad is requested after all views and listeners are bound.
        initBanner();
    }

    /**
     * Builds a plain AdRequest and loads it into the layout's adView, so it depends on
     * setContentView having run first.
     */
    public void initBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        AdView mAdView = (AdView) findViewById(R.id.adView);

        mAdView.loadAd(adRequest);
    }

    /**
     * Builds a Palette from the bitmap synchronously and takes the vibrant swatch, falling back to
     * app_color when there is none. It then hands the title container, the image_without_palette
     * color and that vibrant color to Utils.animateViewColor. It runs after each successful
     * thumbnail load in the fallback chain.
     */
    public void changeBackgroundColor(Bitmap bitmap){
        Palette p = Palette.from(bitmap).generate();
        int defaultValue = getResources().getColor(R.color.app_color);

        int vibrant = p.getVibrantColor(defaultValue);

        Utils.animateViewColor(mTitleContainer, getResources().getColor(R.color.image_without_palette), vibrant);
    }
}
