/*
 * Holds the views of one recipe row, looked up once by id when the holder is built, so the adapter
 * can fill them on each bind without searching the layout again. Clicks on the thumbnail, and on
 * the text container once the adapter registers this holder there, go to onClick. onClick reports
 * the clicked view and the row's position to the listener given at construction.
 */
package com.callario.cooktasty.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callario.cooktasty.OnItemClickListener;
import com.callario.cooktasty.R;

class RecipesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final OnItemClickListener onItemClickListener;
    protected final FrameLayout imageTextContainer;
    protected final ImageView imageView;
    protected final ImageView iconType;
    protected final ImageView videoIcon;
    protected final TextView titleTV;
    protected final TextView categoryTV;
    protected final ImageView heart;
    protected final ImageView eye;
    protected final LinearLayout statusRl;

    public RecipesViewHolder(final View itemView, final OnItemClickListener onItemClickListener) {
        super(itemView);
        // Fixed for the holder's lifetime; a listener set on the adapter later doesn't reach this
        // holder.
        this.onItemClickListener = onItemClickListener;
        imageTextContainer = (FrameLayout) itemView.findViewById(R.id.item_image_text_container);
        imageView = (ImageView) itemView.findViewById(R.id.item_image_img);
        iconType = (ImageView) itemView.findViewById(R.id.icon_type);
        videoIcon = (ImageView) itemView.findViewById(R.id.videoIcon);
        titleTV = (TextView) itemView.findViewById(R.id.item_image_author);
        categoryTV = (TextView) itemView.findViewById(R.id.item_image_date);
        heart = (ImageView)itemView.findViewById(R.id.iconHeart);
        eye = (ImageView)itemView.findViewById(R.id.iconEye);
        statusRl = (LinearLayout) itemView.findViewById(R.id.statusRl);

        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // The position is read when the click happens, not stored at bind time.
        onItemClickListener.onClick(v, getPosition());
    }

}
