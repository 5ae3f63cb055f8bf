/*
 * Keeps direct references to the views of one weather page, so code that fills the page needs no
 * repeated id lookups. Every field stays null until bindViews runs against the page's root view,
 * and each lookup yields null for an id that view tree lacks. Besides the temperature texts and
 * weather, wind and humidity icons, it holds one ImageView per clothing item, sun cream level and
 * sunglasses, plus the clothesSymbols view.
 */
package app.weather2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatra.gentlewakeup.R;

public class WeatherViewHolder {
    //Weather Page Ids
    public TextView description;
    public TextView temperatureMaxText;
    public TextView temperatureMinText;
    public TextView temperatureLabel;
    /**
     * Typed as a plain View and bound to the feelsLikeLayout id rather than an icon id.
     */
    public View wideRangeIcon;
    public TextView apparentTempText;
    public ImageView weatherIcon;
    public ImageView windIcon;
    public ImageView humidityIcon;
    public View clothesSymbols;
    public ImageView umbrella;
    public ImageView winterCap;
    public ImageView cap;
    public ImageView scarf;
    public ImageView winterJacket;
    public ImageView raincoat;
    public ImageView jacket;
    public ImageView thinJacket;
    public ImageView winterGloves;
    public ImageView gloves;
    public ImageView glovesThin;
    public ImageView winterSweater;
    public ImageView sweater;
    public ImageView shirt;
    public ImageView winterPants;
    public ImageView pants;
    public ImageView shorts;
    public ImageView snowBoots;
    public ImageView rubberBoots;
    public ImageView boots;
    public ImageView shoes;
    public ImageView thinShoes;
    public ImageView sandals;
    public ImageView sunCreamLow;
    public ImageView sunCream;
    public ImageView sunCreamHigh;
    public ImageView sunglasses;
    public TextView clothingName;

    /**
     * Call once per inflated page view before reading any field; calling it again with another
     * view repoints every field at that view's children.
     */
    public void bindViews(View view){
        //Weather Page Ids
        description = view.findViewById(R.id.timeOfDayText);
        temperatureMaxText = view.findViewById(R.id.maxTempText);
        temperatureMinText = view.findViewById(R.id.minTempText);
        // Field names differ from their ids here: description reads timeOfDayText,
        // temperatureLabel reads feelsLike, and apparentTempText reads feelsLikeText.
        temperatureLabel = view.findViewById(R.id.feelsLike);
        wideRangeIcon = view.findViewById(R.id.feelsLikeLayout);
        apparentTempText = view.findViewById(R.id.feelsLikeText);
        weatherIcon = view.findViewById(R.id.weatherIcon);
        // The field names differ from the layout ids here: windIcon maps to R.id.windy and
        // humidityIcon to R.id.humid.
        windIcon = view.findViewById(R.id.windy);
        humidityIcon = view.findViewById(R.id.humid);
        // clothesSymbols is bound to the clothesLayout id.
        clothesSymbols = view.findViewById(R.id.clothesLayout);
        umbrella = view.findViewById(R.id.umbrella);
        winterCap = view.findViewById(R.id.wintercap);
        cap = view.findViewById(R.id.cap);
        scarf = view.findViewById(R.id.scarf);
        winterJacket = view.findViewById(R.id.winterjacket);
        raincoat = view.findViewById(R.id.raincoat);
        jacket = view.findViewById(R.id.jacket);
        thinJacket = view.findViewById(R.id.thinjacket);
        winterGloves = view.findViewById(R.id.wintergloves);
        gloves = view.findViewById(R.id.gloves);
        glovesThin = view.findViewById(R.id.glovesthin);
        winterSweater = view.findViewById(R.id.wintersweater);
        sweater = view.findViewById(R.id.sweater);
        shirt = view.findViewById(R.id.shirt);
        winterPants = view.findViewById(R.id.winterpants);
        pants = view.findViewById(R.id.pants);
        shorts = view.findViewById(R.id.shorts);
        snowBoots = view.findViewById(R.id.snowboots);
        rubberBoots = view.findViewById(R.id.rubberboots);
        boots = view.findViewById(R.id.boots);
        shoes = view.findViewById(R.id.shoes);
        thinShoes = view.findViewById(R.id.thinshoes);
        sandals = view.findViewById(R.id.sandals);
        // The three sun cream views are low, medium and high strength, matching the sunCreamLow,
        // sunCream and sunCreamHigh flags in ForecastStyler.computeFlags.
        sunCreamLow = view.findViewById(R.id.suncreaml);
        sunCream = view.findViewById(R.id.suncream);
        sunCreamHigh = view.findViewById(R.id.suncreamh);
        sunglasses = view.findViewById(R.id.sunglasses);
        // clothingName is bound to the weatherActivity id.
        clothingName = (TextView) view.findViewById(R.id.weatherActivity);


    }

}
