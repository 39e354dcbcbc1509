/*
 * Fills the rows of a RecyclerView recipe list. Each bound row shows the recipe's title and
 * category name, a white-tinted category icon and heart and eye markers, and fetches a video
 * thumbnail with Picasso. A thumbnail that loads goes to changeBackgroundColor, which takes the
 * image's vibrant Palette color and animates the row's text container toward it. The context is
 * captured in onCreateViewHolder and used by later binds, so binding relies on RecyclerView
 * creating a holder first.
 */
package com.callario.cooktasty.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callario.cooktasty.OnItemClickListener;
import com.callario.cooktasty.R;
import com.callario.cooktasty.localDatabase.Recipe;
import com.callario.cooktasty.other.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecipesAdapter extends RecyclerView.Adapter<RecipesViewHolder> {

    public static int type=1;
    private List<Recipe> recipes;
    /**
     * Handed to each holder when it is created, so setOnItemClickListener must be called before
     * rows are created. Holders made earlier keep the listener they were given, possibly null.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Assigned from the parent in onCreateViewHolder, and null until the first holder is created.
     */
    private Context mContext;
    /**
     * Not assigned in this class, so it stays 0, and every background animation starts from the
     * color value 0.
     */
    private int mDefaultBackgroundColor;

    /**
     * Setter method for onItemClickListener
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public RecipesAdapter() {
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to it show once the adapter is
     * notified.
     */
    public RecipesAdapter(List<Recipe> recipes) {
        this.recipes = recipes;
    }

    @Override
    public RecipesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recipe_item_layout, viewGroup, false);
        mContext = viewGroup.getContext();
        return new RecipesViewHolder(rowView, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(final RecipesViewHolder recipesViewHolder, final int position) {
        Log.i("here","i'm here");
        // Get element from your dataset at this position and replace the contents of the view with that element
        recipesViewHolder.titleTV.setText(recipes.get(position).getTitle());
        recipesViewHolder.categoryTV.setText(recipes.get(position).getCategory().getCategory_name());

        // Fallback for category ids the switch below doesn't list, such as 0 or 14. Loading it
        // first means icon is always set before it is tinted.
        Drawable icon=mContext.getResources().getDrawable(R.drawable.recipes_slow_cooker);

        // The holder opens the recipe bound now, also in a recycled row and when no thumbnail loads.
        recipesViewHolder.imageTextContainer.setOnClickListener(recipesViewHolder);
        final String thumbnail_url="https://img.youtube.com/vi/"+recipes.get(position).getVideo()+"/maxresdefault.jpg";
        Log.i("url",thumbnail_url);
        Picasso.with(mContext).load(thumbnail_url)
                .networkPolicy(NetworkPolicy.OFFLINE).into(recipesViewHolder.imageView, new Callback.EmptyCallback() {
            // Each success branch does the same two things: it recolors the row from the loaded
            // bitmap, then on Lollipop and later names the image "cover" plus the bound position,
            // e.g. cover3 for position 3.
            @Override public void onSuccess() {

                Bitmap bitmap = ((BitmapDrawable)recipesViewHolder.imageView.getDrawable()).getBitmap();
                changeBackgroundColor(recipesViewHolder, bitmap);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    recipesViewHolder.imageView.setTransitionName("cover"+position);
            }
            @Override public void onError() {
                Picasso.with(mContext).load(thumbnail_url)
                        .into(recipesViewHolder.imageView, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {

                                Bitmap bitmap = ((BitmapDrawable)recipesViewHolder.imageView.getDrawable()).getBitmap();
                                changeBackgroundColor(recipesViewHolder, bitmap);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    recipesViewHolder.imageView.setTransitionName("cover"+position);
                            }

                            @Override
                            public void onError() {
                                // Last fallback. This local URL shadows the outer one and differs
                                // from it only in the mqdefault file name.
                                final String thumbnail_url="https://img.youtube.com/vi/"+recipes.get(position).getVideo()+"/mqdefault.jpg";
                                Picasso.with(mContext).load(thumbnail_url)
                                        .into(recipesViewHolder.imageView, new Callback.EmptyCallback() {
                                            @Override
                                            public void onSuccess() {

                                                Bitmap bitmap = ((BitmapDrawable)recipesViewHolder.imageView.getDrawable()).getBitmap();
                                                changeBackgroundColor(recipesViewHolder, bitmap);

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                                    recipesViewHolder.imageView.setTransitionName("cover"+position);
                                            }

                                            // When all three loads fail, nothing more is done, so
                                            // this bind leaves the row's background color
                                            // unchanged.
                                            @Override
                                            public void onError() {

                                            }
                                        });
                            }
                        });
            }
        });

        // Maps category ids 1 to 13 to their icons; for example, id 4 picks recipes_pasta.
        switch (recipes.get(position).getCategory().getCategory_id()){
            case 1:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_slow_cooker);
                break;
            case 2:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_how_to);
                break;
            case 3:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_vegetarian);
                break;
            case 4:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_pasta);
                break;
            case 5:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_one_pot);
                break;
            case 6:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_happy_hour);
                break;
            case 7:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_breakfast);
                break;
            case 8:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_five_ingerdients);
                break;
            case 9:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_four_ways);
                break;
            case 10:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_appetizer);
                break;
            case 11:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_junior);
                break;
            case 12:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_desserts);
                break;
            case 13:
                icon=mContext.getResources().getDrawable(R.drawable.recipes_dinner);
                break;
        }

        // The wrapped drawable takes the tint through the support library, and the tint is plain
        // white for every state.
        Drawable wrappedDrawable = DrawableCompat.wrap(icon);
        DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(mContext.getResources().getColor(R.color.white)));

        recipesViewHolder.iconType.setImageDrawable(wrappedDrawable);

        // The markers follow flags compared with 1: heart for favorite, eye for vue, and the
        // status container shows when either is 1. For example, favorite 1 and vue 0 shows the
        // heart, hides the eye and keeps the container visible. Every branch sets visibility, so a
        // recycled row never keeps the previous recipe's markers.
        if (recipes.get(position).getFavorite()==1) recipesViewHolder.heart.setVisibility(View.VISIBLE);
        else recipesViewHolder.heart.setVisibility(View.GONE);

        if (recipes.get(position).getVue()==1) recipesViewHolder.eye.setVisibility(View.VISIBLE);
        else recipesViewHolder.eye.setVisibility(View.GONE);

        if (recipes.get(position).getVue()==1 ||(recipes.get(position).getFavorite()==1))
            recipesViewHolder.statusRl.setVisibility(View.VISIBLE);
        else
            recipesViewHolder.statusRl.setVisibility(View.GONE);
    }

    /**
     * Falls back to app_color when the palette finds no vibrant swatch. generate runs
     * synchronously, so the color is extracted inside the load's success callback.
     */
    public void changeBackgroundColor(final RecipesViewHolder recipesViewHolder,Bitmap bitmap){
        Palette palette = Palette.from(bitmap).generate();
        int defaultColor=mContext.getResources().getColor(R.color.app_color);
        int vibrantColor = palette.getVibrantColor(defaultColor);

        Utils.animateViewColor(recipesViewHolder.imageTextContainer, mDefaultBackgroundColor, vibrantColor);
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }
}
