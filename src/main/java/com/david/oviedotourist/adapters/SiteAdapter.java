/*
 * Feeds a RecyclerView with site cards whose layout and look the caller chooses: the constructor
 * takes a layout resource plus three flags, and every new row inflates that same layout. Binding
 * loads the site's image through Glide either at one fixed square size or at a standard width with
 * a random extra height, then fills the name and, as the flags allow, the summary and a card
 * colour; the icon comes from the site's type. The click listener is attached as rows are created,
 * and swap replaces the contents of the adapter's own copy of the list and redraws all rows.
 */
package com.david.oviedotourist.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.david.oviedotourist.R;
import com.david.oviedotourist.pojo.Site;
import com.david.oviedotourist.pojo.SiteType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Custom adapter for sites.
 */

public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.ViewHolder> {

    private Context context;
    /**
     * Private copy of the constructor's list, changed only by swap.
     */
    private List<Site> siteList;
    private LayoutInflater layoutInflater;
    private View.OnClickListener onClickListener;
    /**
     * Layout inflated for every row; it needs site_image, site_icon and site_name, because binding
     * uses those views unconditionally.
     */
    private int layout;
    /**
     * Must be false for layouts without a site_summary view, since findViewById leaves that holder
     * field null.
     */
    private boolean hasSummary;
    /**
     * Same rule as hasSummary for card_view: set it only with layouts that contain that view.
     */
    private boolean colorful;
    /**
     * true gives square images of site_image_size; false gives image_size wide with a random
     * taller height.
     */
    private boolean uniformSize;

    /**
     * @param context Current context
     * @param siteList List with sites
     * @param layout XML layout to use
     * @param hasSummary Option to show the summary of the site
     * @param colorful Option to set a background color on the card by site type
     * @param uniformSize Option to set fixed size for the image container
     */
    public SiteAdapter(Context context, List<Site> siteList, int layout, boolean hasSummary, boolean colorful, boolean uniformSize) {
        this.context = context;
        this.siteList = new ArrayList<>(siteList);
        this.layout = layout;
        this.hasSummary = hasSummary;
        this.colorful = colorful;
        this.uniformSize = uniformSize;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(this.layout , parent, false);
        // The listener in force now is fixed into this row; a later setItemOnClickListener call
        // reaches only rows created afterwards.
        view.setOnClickListener(onClickListener);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String imageUrl = this.siteList.get(position).getImage();
        String name = this.siteList.get(position).getName();
        SiteType type = this.siteList.get(position).getType();
        int customImageWidth;
        int customImageHeight;

        // If custom size option is enabled
        if (!this.uniformSize) {
            int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.image_size);
            int extra = new Random().nextInt(128) + 96;
            customImageWidth = imageWidth;
            customImageHeight = customImageWidth + extra;
        } else {
            // Fixed mode uses site_image_size for both sides, so every card gets the same square
            // image.
            int imageSize = context.getResources().getDimensionPixelSize(R.dimen.site_image_size);
            customImageWidth = imageSize;
            customImageHeight = customImageWidth;
        }

        Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .override(customImageWidth, customImageHeight)
                .centerCrop()
                .into(holder.imageView);
        holder.nameView.setText(name);
        holder.imageView.setAdjustViewBounds(true);

        // The flag is fixed for the adapter, so either every row sets its summary or none does.
        if (this.hasSummary) {
            holder.summaryView.setText(this.siteList.get(position).getSummary());
        }

        // Switching on a null enum would throw, hence the check; a null type leaves the holder's
        // earlier icon and background, since this method does not reset them.
        if (type != null) {
            switch (type) {
                case CULTURE:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_culture));
                    // getIdColor() supplies a colour resource id, which ContextCompat.getColor
                    // turns into a colour value for the card.
                    if (this.colorful) holder.cardView.setBackgroundColor(ContextCompat.getColor(context, type.getIdColor()));
                    break;
                case ENTERTAINMENT:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_entertainment));
                    if (this.colorful) holder.cardView.setBackgroundColor(ContextCompat.getColor(context, type.getIdColor()));
                    break;
                case NATURE:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_nature));
                    if (this.colorful) holder.cardView.setBackgroundColor(ContextCompat.getColor(context, type.getIdColor()));
                    break;
                case GASTRONOMY:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_gastronomy));
                    if (this.colorful) holder.cardView.setBackgroundColor(ContextCompat.getColor(context, type.getIdColor()));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.siteList.size();
    }

    /**
     * Affects only rows not yet created, because onCreateViewHolder copies the listener into each
     * new row.
     */
    public void setItemOnClickListener(View.OnClickListener newOnClickListener) {
        this.onClickListener = newOnClickListener;
    }

    public void swap(List<Site> newList) {
        // Refills the same list object, then signals a full change so every visible row is
        // rebound.
        siteList.clear();
        siteList.addAll(newList);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, iconView;
        TextView nameView;
        CardView cardView;
        TextView summaryView;

        /**
         * Each lookup runs once per inflated row; an id the chosen layout lacks leaves its field
         * null.
         */
        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.site_image);
            iconView = itemView.findViewById(R.id.site_icon);
            nameView = itemView.findViewById(R.id.site_name);
            cardView = itemView.findViewById(R.id.card_view);
            summaryView = itemView.findViewById(R.id.site_summary);
        }
    }

}
