/*
 * Feeds a RecyclerView with one card per event: each Site in the adapter's own list becomes an
 * inflated event_element row whose ViewHolder caches the image, icon, name, date and time views.
 * onCreateViewHolder inflates a row and attaches the current click listener. onBindViewHolder
 * fills the cached views for one position, loading the picture through Glide and picking the icon
 * from the site's type. swap replaces the list's contents and redraws every row, so new data
 * arrives through swap rather than through the list given to the constructor.
 */
package com.david.oviedotourist.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter for events.
 */

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {

    private Context context;
    /**
     * Private copy of the caller's list; only swap changes it, so later edits to the list passed
     * in are not seen here.
     */
    private List<Site> eventList;
    private LayoutInflater layoutInflater;
    /**
     * Null until setItemOnClickListener is called, and read only when a row is created, so it must
     * be set before rows are inflated to reach all of them.
     */
    private View.OnClickListener onClickListener;

    /**
     * @param context Current context
     * @param eventList List of events
     */
    public EventAdapter(Context context, List<Site> eventList) {
        this.context = context;
        this.eventList = new ArrayList<>(eventList);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // still keeps the layout params of the XML root.
        View view = layoutInflater.inflate(R.layout.event_element , parent, false);
        view.setOnClickListener(onClickListener);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every value is read by position, which the RecyclerView keeps below getItemCount().
        String image = eventList.get(position).getImage(); // Get image URL
        Glide.with(context)
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .centerCrop()
                .into(holder.imageView);
        holder.nameView.setText(this.eventList.get(position).getName()); // Get name
        // The event's duration text fills the date view; getEvent() must be non-null for every
        // site here or binding throws.
        holder.eventDate.setText(this.eventList.get(position).getEvent().getDuration()); // Get date
        holder.eventTime.setText(this.eventList.get(position).getEvent().getTime()); // Get time
        holder.imageView.setAdjustViewBounds(true);

        // Set icons; an event with no type keeps the layout's icon
        if (this.eventList.get(position).getType() != null) {
            // The null check above is needed because switching on a null enum throws; a type with
            // no case leaves whatever icon the holder already shows, which for a recycled holder
            // is its previous row's icon.
            switch (this.eventList.get(position).getType()) {
                case CULTURE:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_culture));
                    break;
                case ENTERTAINMENT:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_entertainment));
                    break;
                case NATURE:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_nature));
                    break;
                case GASTRONOMY:
                    holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_gastronomy));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the internal copy, so the count changes only through swap.
        return this.eventList.size();
    }

    public void setItemOnClickListener(View.OnClickListener newOnClickListener) {
        this.onClickListener = newOnClickListener;
    }

    /**
     * @param newList New list to replace the current one
     */
    public void swap(List<Site> newList) {
        // Clearing and refilling keeps the same list object; notifyDataSetChanged then rebinds
        // every visible row, since no finer change events are sent.
        eventList.clear();
        eventList.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated row so each bind does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, iconView;
        TextView nameView, eventDate, eventTime;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.event_image);
            iconView = itemView.findViewById(R.id.event_icon);
            nameView = itemView.findViewById(R.id.event_name);
            eventDate = itemView.findViewById(R.id.event_date);
            eventTime = itemView.findViewById(R.id.event_time);
        }
    }

}
