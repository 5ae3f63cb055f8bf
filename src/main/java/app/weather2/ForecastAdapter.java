package app.weather2;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatra.gentlewakeup.R;
import app.settings.ReminderSettings;
import app.settings2.SettingsUtils;

import java.util.ArrayList;

/**
 * Shows one compact row per weather page; items has to be set before the list
 * asks for its item count, or getItemCount throws.
 */
public class ForecastAdapter  extends RecyclerView.Adapter<ForecastAdapter.ItemViewHolder> {

    public ArrayList<WeatherFragment2> items;

    public WeatherPage weatherCompactListInterface;
    DisplayMetrics metrics;
    boolean showCurrent;
    ReminderSettings reminderSettings;

    public ForecastAdapter(WeatherPage weatherCompactListInterface, DisplayMetrics metrics, boolean showCurrent, ReminderSettings reminderSettings){
        this.weatherCompactListInterface = weatherCompactListInterface;
        this.metrics = metrics;
        this.showCurrent = showCurrent;
        this.reminderSettings = reminderSettings;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wakeupshow_weather_compact_item, parent, false);

        //Scale entire layout
        float fraction = SettingsUtils.computeScaleFactor(metrics);
        SettingsUtils.scaleViewTree(inflatedView, fraction);

        return new ItemViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        //Get View
        items.get(position).bindActionButtons(holder.weatherPageIds);

        //Remove weatherActivity
        if (position != 0) SettingsUtils.setViewShown(holder.weatherPageIds.clothingName, false);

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
        return items.size();
    }

    //Class ItemViewholder holds the references to the textviews and objects to be contained in an ItemView
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once when the holder is created and reused on every bind, which avoids
         * repeated findViewById calls.
         */
        WeatherViewHolder weatherPageIds;

        public ItemViewHolder(View itemView) {
            super(itemView);
            weatherPageIds = new WeatherViewHolder();
            weatherPageIds.bindViews(itemView);
        }
    }
}
