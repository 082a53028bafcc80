/*
 * Shows one row per photo of a single Site in a RecyclerView, reading the count and every value
 * from site.getPhotos() at call time. Each bind loads the photo through Glide at a width widened
 * by a random amount, so rows in the same list get different widths, and sets the photo's name
 * under it.
 */
package com.david.oviedotourist.adapters;

import android.content.Context;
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

import java.util.Random;

/**
 * Custom adapter for site images.
 */

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Context context;
    private Site site;
    private LayoutInflater layoutInflater;

    /**
     * @param context Current context
     * @param site Site object
     */
    public ImageAdapter(Context context, Site site) {
        this.context = context;
        // Held by reference, so getItemCount and binding read whatever the site's photo list holds
        // at that moment.
        this.site = site;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.image_element , parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String image = this.site.getPhotos().get(position).getPhoto(); // Get image URL
        String imageName = this.site.getPhotos().get(position).getPhotoName(); // Get name of the image
        int imageSize = context.getResources().getDimensionPixelSize(R.dimen.image_size); // Get image size
        // nextInt(128) gives 0 to 127, so extra is 96 to 223 pixels; a new draw on every bind
        // means a rebound row can change width.
        int extra = new Random().nextInt(128) + 96; // Generate random extra size
        int customImageSize = imageSize + extra; // Set custom image size with random extra values
        // Width is the base size plus the extra and height is the base size: with a base of 300 px
        // and extra 100 the request is 400 by 300.
        Glide.with(context)
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .override(customImageSize, imageSize)
                .centerCrop()
                .into(holder.imageView);
        holder.nameView.setText(imageName); // Set image name
        holder.imageView.setAdjustViewBounds(true);
    }

    @Override
    public int getItemCount() {
        // Read live from the site on each call, so the count matches the list that
        // onBindViewHolder indexes.
        return this.site.getPhotos().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.site_image);
            nameView = itemView.findViewById(R.id.site_name);
        }
    }

}
