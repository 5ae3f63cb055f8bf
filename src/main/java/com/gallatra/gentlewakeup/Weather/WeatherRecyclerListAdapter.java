package com.gallatra.gentlewakeup.Weather;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

import java.util.ArrayList;

/**
 * Shows one compact row per weather page; wakeupShowWeatherPages has to be set before the list
 * asks for its item count, or getItemCount throws.
 */
public class WeatherRecyclerListAdapter  extends RecyclerView.Adapter<WeatherRecyclerListAdapter.ItemViewHolder> {

    public ArrayList<WakeupShowWeatherPage> wakeupShowWeatherPages;

    public WeatherCompactListInterface weatherCompactListInterface;
    DisplayMetrics metrics;

    public WeatherRecyclerListAdapter(WeatherCompactListInterface weatherCompactListInterface, DisplayMetrics metrics){
        this.weatherCompactListInterface = weatherCompactListInterface;
        this.metrics = metrics;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wakeupshow_weather_compact_item, parent, false);

        //Scale entire layout
        float fraction = Tools.scaleFraction(metrics);
        Tools.scaleViewAndChildren(inflatedView, fraction);

        return new ItemViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        //Get View
        wakeupShowWeatherPages.get(position).createViewForPageIds(holder.weatherPageIds);

        //Remove weatherActivity
        if (position != 0) Tools.setExistence(holder.weatherPageIds.weatherActivity, false);

        //Connect Viewholder to entire ItemView
        holder.itemView.setTag(holder);

        //Click logic
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
            }
        });

        //Use color to separate entries
        if (position%2 == 1)
            holder.itemView.setBackgroundColor(Color.parseColor("#FFDE00"));
        else
            holder.itemView.setBackgroundColor(Color.parseColor("#E8C900"));
    }

    @Override
    public int getItemCount() {
        return wakeupShowWeatherPages.size();
    }

    //Class ItemViewholder holds the references to the textviews and objects to be contained in an ItemView
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once when the holder is created and reused on every bind, which avoids
         * repeated findViewById calls.
         */
        WeatherPageIds weatherPageIds;

        public ItemViewHolder(View itemView) {
            super(itemView);
            weatherPageIds = new WeatherPageIds();
            weatherPageIds.getPageIds(itemView);
        }
    }
}
