package com.gallatra.gentlewakeup.Weather;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatra.gentlewakeup.R;

/**
 * Holds the views of one weather page layout, so a single lookup pass can be shared between full
 * pages and compact list items.
 */
public class WeatherPageIds {
    //Weather Page Ids
    public TextView timeOfDayText;
    public TextView maxTempText;
    public TextView minTempText;
    public TextView feelsLike;
    public View feelsLikeLayout;
    public TextView feelsLikeText;
    public ImageView weatherIcon;
    public ImageView windyIcon;
    public ImageView humidIcon;
    public View clothesLayout;
    public ImageView umbrella;
    public ImageView wintercap;
    public ImageView cap;
    public ImageView scarf;
    public ImageView winterjacket;
    public ImageView raincoat;
    public ImageView jacket;
    public ImageView wintergloves;
    public ImageView gloves;
    public ImageView glovesthin;
    public ImageView wintersweater;
    public ImageView sweater;
    public ImageView shirt;
    public ImageView winterpants;
    public ImageView pants;
    public ImageView shorts;
    public ImageView snowboots;
    public ImageView rubberboots;
    public ImageView boots;
    public ImageView shoes;
    public ImageView sandals;
    public ImageView suncreaml;
    public ImageView suncream;
    public ImageView suncreamh;
    public ImageView sunglasses;
    public TextView weatherActivity;

    /**
     * Must run before any field is used; every field stays null until then, and one whose id is
     * absent from the given view's layout also stays null.
     */
    void getPageIds(View view){
        //Weather Page Ids
        timeOfDayText = view.findViewById(R.id.timeOfDayText);
        maxTempText = view.findViewById(R.id.maxTempText);
        minTempText = view.findViewById(R.id.minTempText);
        feelsLike = view.findViewById(R.id.feelsLike);
        feelsLikeLayout = view.findViewById(R.id.feelsLikeLayout);
        feelsLikeText = view.findViewById(R.id.feelsLikeText);
        weatherIcon = view.findViewById(R.id.weatherIcon);
        // The field names differ from the layout ids here: windyIcon maps to R.id.windy and
        // humidIcon to R.id.humid.
        windyIcon = view.findViewById(R.id.windy);
        humidIcon = view.findViewById(R.id.humid);
        clothesLayout = view.findViewById(R.id.clothesLayout);
        umbrella = view.findViewById(R.id.umbrella);
        wintercap = view.findViewById(R.id.wintercap);
        cap = view.findViewById(R.id.cap);
        scarf = view.findViewById(R.id.scarf);
        winterjacket = view.findViewById(R.id.winterjacket);
        raincoat = view.findViewById(R.id.raincoat);
        jacket = view.findViewById(R.id.jacket);
        wintergloves = view.findViewById(R.id.wintergloves);
        gloves = view.findViewById(R.id.gloves);
        glovesthin = view.findViewById(R.id.glovesthin);
        wintersweater = view.findViewById(R.id.wintersweater);
        sweater = view.findViewById(R.id.sweater);
        shirt = view.findViewById(R.id.shirt);
        winterpants = view.findViewById(R.id.winterpants);
        pants = view.findViewById(R.id.pants);
        shorts = view.findViewById(R.id.shorts);
        snowboots = view.findViewById(R.id.snowboots);
        rubberboots = view.findViewById(R.id.rubberboots);
        boots = view.findViewById(R.id.boots);
        shoes = view.findViewById(R.id.shoes);
        sandals = view.findViewById(R.id.sandals);
        // The three sun cream views are low, medium and high strength, matching the suncreaml,
        // suncream and suncreamh flags in ClothesToWearSet.
        suncreaml = view.findViewById(R.id.suncreaml);
        suncream = view.findViewById(R.id.suncream);
        suncreamh = view.findViewById(R.id.suncreamh);
        sunglasses = view.findViewById(R.id.sunglasses);
        weatherActivity = (TextView) view.findViewById(R.id.weatherActivity);


    }

}
