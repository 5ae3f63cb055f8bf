package com.gallatra.gentlewakeup.Tools;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.android.billingclient.api.SkuDetails;
import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider.SoundPlaylist;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsData;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.BaseFallSettingsFragment;
import com.gallatra.gentlewakeup.SettingsStuff.FallSettings.FallSettingsHandler;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tools extends ToolsBase {
    public static void checkForNotificationKillers(Context context, final ListenerDecision onFound){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every button reports true, so onDecided(true) means a warning was shown and closed,
        // whichever button was pressed.
        AlertResult alertResult=new AlertResult() {
            @Override
            public void onPositive() {
                if (onFound != null) onFound.onDecided(true);
            }

            @Override
            public void onNegative() {
                if (onFound != null) onFound.onDecided(true);
            }

            @Override
            public void onNeutral() {
                if (onFound != null) onFound.onDecided(true);
            }
        };

        boolean wasShown=false;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !isSeperateApp()){
            //Do-not-disturb interruption filter
            int notiImportance = notificationManager.getCurrentInterruptionFilter();

            // Filter value 3 is INTERRUPTION_FILTER_NONE and 2 is INTERRUPTION_FILTER_PRIORITY;
            // other filters show no warning here.
            if (notiImportance == 3) wasShown=warnUser(context, alertResult,
                    context.getString(R.string.interruption_filter_none),
                    "INTERRUPTION_FILTER_NONE",true);
            else if (notiImportance == 2) wasShown=warnUser(context, alertResult,
                    context.getString(R.string.interruption_filter_priority_new),
                    "INTERRUPTION_FILTER_PRIORITY",false);
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N && !isSeperateApp()) {
            int importanceConst=notificationManager.getImportance();
            if(importanceConst==NotificationManager.IMPORTANCE_LOW
                    || importanceConst==NotificationManager.IMPORTANCE_DEFAULT
                    || importanceConst==NotificationManager.IMPORTANCE_NONE
                    || importanceConst==NotificationManager.IMPORTANCE_MIN){
                // The || short-circuits, so the importance warning is skipped if a do-not-disturb
                // warning was already shown; the user sees at most one dialog.
                wasShown=wasShown || warnUser(context, alertResult,
                        context.getString(R.string.importance_filter),
                            "ImportanceCheck",true);
            }
        }

        // onDecided(false) is reported right away only when no dialog was shown; otherwise the
        // result waits for a button press.
        if (!wasShown) {
            if (onFound != null) onFound.onDecided(false);
        }
    }

    public static void copySharedPreferences(SharedPreferences src, SharedPreferences dest){
        copySharedPreferences(src, dest, true);
    }

    /**
     * With doClear, keys in dest that are absent from src are removed, so dest ends up an exact
     * copy of the supported entries.
     */
    public static void copySharedPreferences(SharedPreferences src, SharedPreferences dest, boolean doClear){
        SharedPreferences.Editor editor=dest.edit();
        if(doClear) editor.clear();
        copySharedPreferences(src, editor);
        // commit writes synchronously, so the copy is on disk when this returns.
        editor.commit();
    }

    /**
     * Values of any type other than these six are skipped, and the editor is not committed here;
     * the caller must commit or apply it.
     */
    public static void copySharedPreferences(SharedPreferences src, SharedPreferences.Editor dest){
        Map<String,?> keys = src.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()) {
            Object value=entry.getValue();
            String key=entry.getKey();

            if(value instanceof String) dest.putString(key,(String)value);
            else if(value instanceof Set<?>)
                dest.putStringSet(key, (Set<String>)value);
            else if(value instanceof Integer)
                dest.putInt(key,(Integer)value);
            else if(value instanceof Long)
                dest.putLong(key,(Long)value);
            else if(value instanceof Float)
                dest.putFloat(key,(Float)value);
            else if(value instanceof Boolean)
                dest.putBoolean(key,(Boolean)value);
        }

    }

    /**
     * Rendering 80 large bitmaps is slow, so it runs on a background thread; landscape images are
     * written first, then portrait.
     */
    static public void generateSunriseImages(){
        new Thread(new Runnable() {
            public void generateForOrientation(boolean portrait){
                int [] generatorOptions=new int[9];
                int [][] generatorOptionsFinal={
                        {220, 84, 87, 0,0,73,0,255,0},
                        {220, 36, 87, 46,0,73,98,255,0},
                        {220, 9, 17, 69, 69, 224, 28, 113,0},
                        {220, 3, 3, 183, 183, 255, 14, 84, 0}};
                float [] generatorOptionsTime={
                        0.0f, 0.5f,0.9f,1.01f};
                int actProcedure=0;

                String root = Environment.getExternalStorageDirectory().toString();
                int iw=portrait?1200:2400;
                int ih=portrait?2400:1200;

                // Forty frames per orientation, with percDone running from 0.0 for the first to
                // 1.0 for the last.
                for(int actImg=0; actImg<40; actImg++){
                    Log.d("", "generateSunriseImages: "+(actImg+1)+"/40");
                    float percDone=(float)actImg/39.0f;
                    while(percDone>=generatorOptionsTime[actProcedure]) actProcedure++;
                    for(int opc=0; opc<generatorOptionsFinal[actProcedure].length; opc++) {
                        generatorOptions[opc] = (int) scl(percDone,
                                generatorOptionsTime[actProcedure-1], generatorOptionsTime[actProcedure],
                                generatorOptionsFinal[actProcedure-1][opc], generatorOptionsFinal[actProcedure][opc]);
                    }
                    // Files are named sunrisel00 to sunrisel39 and sunrisep00 to sunrisep39.
                    saveImageToExternalStorage(generateSunriseImage(iw,ih, generatorOptions),
                            String.format("sunrise%c%02d", portrait?'p':'l', actImg));
                }
            }
            @Override
            public void run() {
                generateForOrientation(false);
                generateForOrientation(true);
            }
        }).start();

    }

    static public void saveImageToExternalStorage(Bitmap image,String name) {
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        String fname = name+".png";
        File file=new File (myDir, fname);
        // Any earlier file of the same name is deleted first, so a rerun overwrites it.
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect. Failures below are only
            // printed, and the image is then silently not saved.
            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stretches x away from minX by speedUp, then clamps it to the range, so the output reaches
     * maxY early and stays there. With range 0..1 and speedUp 2, x 0.3 maps as 0.6 and x 0.7
     * clamps to 1.
     */
    static float scl_faster(float x, float minX, float maxX, float minY, float maxY, float speedUp){
        x=(x-minX)*speedUp+minX;
        x=Math.min(x,maxX);
        x=Math.max(x,minX);
        return scl(x,minX,maxX,minY,maxY);
    }

    static int hsv2rgb(float h, float s, float v, float b) {
        //h is the hue in degrees
        //s is 0 to 99
        //v is 0 to 99
        //b is 0.0f to 1.0f (brightness)
        int col=Color.HSVToColor(new float[]{h,s/99f,v/99f});
        // Each channel is scaled by b after the HSV conversion, so b 0.5 halves the colour and b 0
        // gives black.
        return Color.rgb((int)(Color.red(col)*b), (int)(Color.green(col)*b), (int)(Color.blue(col)*b));
    }

    static int c2m(int x, int y) {
        //Size from center to xy according to pytagoras
        return (int)Math.sqrt(x*x+y*y);
    }

    static Bitmap generateSunriseImage(int width,int height, int[] generatorOptions){
        int[] pixels=new int[width*height];
        int [] ge=new int[100];

        // Radii scale with half the shorter side; 1200x2400 gives 600, and option 220 gives
        // 220*600/255 = 517. Multiplying before dividing keeps integer precision.
        ge[1]=generatorOptions[0]*Math.min(width/2,height/2)/255;//radius of stars
        // 1414/1000 is about the square root of 2, so an option of 255 adds a band reaching a
        // corner of the centred square.
        ge[2]=ge[1]+generatorOptions[1]*Math.min(width/2,height/2)*1414/255/1000;//radius of sun
        // Hues start from 413 and are reduced with %360 below, so options of 0 to 255 give hues
        // that wrap through red.
        ge[11]=413-generatorOptions[4];//sun hue
        ge[3]=413-generatorOptions[3];//sky hue
        ge[5]=210*(ge[11]-ge[3])/255;
        ge[6]=generatorOptions[6]*99/255;//sky sat
        ge[7]=ge[2]+generatorOptions[2]*Math.min(width/2,height/2)*1414/255/1000;//radius of sky
        ge[8]=generatorOptions[5]*ge[5]/255;//sun h scl
        // Half the diagonal is the largest distance from the centre, used as the outer end of the
        // sky fade.
        ge[9]=(int)Math.sqrt(width*width+height*height)/2;
        ge[13]=generatorOptions[7];//bright of sky and stars
        ge[14]=generatorOptions[8];

        //0: m, 1: starsEnd, 2: sunEnd, 3: sky hue, 5: sunH change
        //10: m new
        //11: sun hue
        //13: sky bright
        int i=0;
        // Pixels are filled row by row, matching the stride of width passed to setPixels.
        for(int y=0; y<height; y++){
            for(int x=0; x<width; x++){
                ge[0]=c2m(x-width/2,y-height/2);
                // The star gradient is measured from a point shifted by half the star radius, so
                // the glow sits off-centre.
                ge[10]=c2m(x-width/2+ge[1]/2,y-height/2+ge[1]/2);
                float starsSkyV=scl((float)ge[10],0,ge[2],990000,(99-ge[14])*10000);
                // Distance from the centre picks the ring: stars, then sun, then inner sky, then
                // outer sky.
                if (ge[0] < ge[1]) {
                    //stars
                    pixels[i] = hsv2rgb(
                            0.0f,
                            0,
                            99.0f,
                            starsSkyV / 10000.0f / 99.0f);
                } else if (ge[0] < ge[2]) {
                    pixels[i] = hsv2rgb(
                            scl((float) ge[0], ge[1], ge[2], (float)ge[11], (float)(ge[11]-ge[8]))%360,
                            scl((float) ge[0], ge[1], ge[2], 0.0f, (float)99),
                            99.0f,
                            scl((float)ge[0], ge[1], ge[2], starsSkyV, starsSkyV*ge[13]/255f)/ 10000.0f / 99.0f
                    );
                } else if (ge[0] < ge[7]) {
                    pixels[i] = hsv2rgb(
                            scl((float) ge[0], ge[2], ge[7], (float)(ge[11]-ge[8]), (float)(ge[11]-ge[5]))%360,
                            99.0f, 99.0f,
                            scl((float)ge[0], ge[2], ge[9], (99-ge[14])*ge[13]/255, (99-ge[14]-ge[6])*ge[13]/255)/99.0f
                    );
                } else {
                    pixels[i] = hsv2rgb(
                            scl((float) ge[0], ge[7], ge[9], (float)(ge[11]-ge[5]), ge[3])%360,
                            99.0f, 99.0f,
                            scl((float)ge[0], ge[2], ge[9], (99-ge[14])*ge[13]/255, (99-ge[14]-ge[6])*ge[13]/255)/99.0f
                    );
                }
                i++;
            }
        }
        Bitmap bmp=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmp;
    }

    /**
     * Moves src one step of speed toward dst without passing it: src 10, dst 12, speed 5 gives 12.
     * speed is expected to be non-negative.
     */
    public static int controlInt(int src, int dst, int speed){
        if(src<dst){
            return Math.min(src + speed, dst);
        }else
            return Math.max(src - speed, dst);
    }

    public static float controlFloat(float src, float dst, float speed){
        if(src<dst){
            return Math.min(src + speed, dst);
        }else
            return Math.max(src - speed, dst);
    }

    public static void setHSVForImageView(Context context, ImageView imgV, int resource, float hsv[]){

        Bitmap bmp=BitmapFactory.decodeResource(context.getResources(), resource);
        int width=bmp.getWidth();
        int height=bmp.getHeight();
        int [] pixels=new int[width*height];

        bmp.getPixels( pixels, 0, width, 0, 0, width, height);

        for(int i=0;i<bmp.getHeight()*bmp.getWidth();i++){
            // Only the source alpha is kept; every pixel gets the same hsv colour, so the image
            // becomes a tinted silhouette of its shape.
            pixels[i]=Color.HSVToColor(Color.alpha(pixels[i]), hsv);
        }

        Bitmap bmp2=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp2.setPixels(pixels, 0, width, 0, 0, width, height);

        imgV.setImageBitmap(bmp2);
    }

    public static void setImageViewDayOrNight(Context context, ImageView imgV, String resourceString, boolean dayOrNight){
        // true selects the night variant, the resource name with "_n" appended.
        if(dayOrNight){
            imgV.setImageResource(getDrawableResource(context, resourceString+"_n"));
        }else{
            imgV.setImageResource(getDrawableResource(context, resourceString));
        }

    }

    public static void setVisibility(View v, boolean visible){
        // INVISIBLE keeps the view's layout space; setExistence uses GONE to give it up.
        if(visible) v.setVisibility(View.VISIBLE);
        else v.setVisibility(View.INVISIBLE);
    }

    public static void setExistence(View v, boolean exists){
        if(exists) v.setVisibility(View.VISIBLE);
        else v.setVisibility(View.GONE);
    }

    public static void showGetNumberDialog(Context context, String message, String old, boolean withSign, boolean decimal, final ListenerNumberResult listenerNumberResult){
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        // Not cancelable, so only the two buttons close the dialog; Cancel closes it without
        // calling the listener.
        builder.setCancelable(false);
        builder.setMessage(message);
        LinearLayout originalView=new LinearLayout(context);
        originalView.setOrientation(LinearLayout.VERTICAL);
        final EditText editNumber = new EditText(context);
        int dType=decimal?InputType.TYPE_NUMBER_FLAG_DECIMAL:0;

        editNumber.setInputType(
                InputType.TYPE_CLASS_NUMBER | (withSign?InputType.TYPE_NUMBER_FLAG_SIGNED:0) | dType);
        editNumber.setText(old);
        editNumber.setSelectAllOnFocus(true);
        originalView.addView(editNumber);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                float val=0;
                try{
                    // Text that does not parse, such as a lone "-" or ".", is reported as 0.
                    val=Float.parseFloat(editNumber.getText().toString());
                }catch (NumberFormatException e){
                }
                listenerNumberResult.onNumberResult(val);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(originalView);
        final AlertDialog alert = builder.create();

        editNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                // Keeps OK disabled while the field is empty.
                alert.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(s.length()>0 && editNumber.length()>0);
            }
        });
        // getButton returns the button only after show, so the initial enabled state is set after
        // this call.
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE)
                .setEnabled(editNumber.length()>0);
    }

    public static int round(float i){
        return Math.round(i);
    }

    public static String timeToString(long time){
        // The result is formatted in the device's default time zone and locale.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        return date.getTime().toString();
    }

    /**
     * entries and entryValues are parallel arrays; listValues and listKeys are filled in step so
     * their indexes stay paired.
     */
    public static void addPremiumNoteAndPlaylistToSoundNamesArrayList(BaseSettingsData baseSettingsData,
            CharSequence[] entries, CharSequence[] entryValues, ArrayList<String> listValues, ArrayList<String> listKeys,
            boolean audio, Context context){

        for(int i=0; i<entries.length; i++){
            String strValue=entries[i].toString();
            String strKey=entryValues[i].toString();

            boolean strKeyPremium=isPremiumMelody(strKey, audio);
            if(strKey.startsWith("playlist")){
                SoundPlaylist soundPlaylist=new SoundPlaylist(strKey, strValue, context);
                strValue=context.getString(R.string.playlist)+" "+strValue+": "+soundPlaylist.name;
            }

            // The premium note is added only while the product is still locked.
            if(strKeyPremium && !baseSettingsData.mAppSettings.isUnlocked(baseSettingsData.mInAppInfo.productId, getSettings(context)))
                strValue=strValue+context.getString(R.string.premiumNote);

            // In the separate app, premium sounds are left out entirely rather than marked.
            if(!(isSeperateApp() && strKeyPremium)){
                listValues.add(strValue);
                listKeys.add(entryValues[i].toString());
            }
        }
    }

    public static void addPremiumNoteAndPlaylistToSoundNames(ListPreference alarmMelody, Context context, BaseSettingsData baseSettingsData, boolean audio){
        //Set the names for the premium melodies
        CharSequence [] enV=alarmMelody.getEntryValues();
        CharSequence [] en=alarmMelody.getEntries();

        ArrayList<String> list=new ArrayList<String>();
        ArrayList<String> listKeys=new ArrayList<String>();
        addPremiumNoteAndPlaylistToSoundNamesArrayList(baseSettingsData, en, enV, list, listKeys, audio, context);
        alarmMelody.setEntries(list.toArray(new CharSequence[list.size()]));
        alarmMelody.setEntryValues(listKeys.toArray(new CharSequence[listKeys.size()]));
    }

    public static void setupTranlationPreference(PreferenceFragment settingsFragment, final Context context, String pref_usage_contributeTranslation, PreferenceGroup parent){
        // When translation help is not shown, the preference is removed from its parent instead of
        // being left inert.
        if(translationHelpNeeded() && !isSeperateApp())
            settingsFragment.findPreference(pref_usage_contributeTranslation)
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            Tools.openTranslationSupport(context);
                            return true;
                        }});
        else {
            parent.removePreference(settingsFragment.findPreference(pref_usage_contributeTranslation));
        }

    }

    public static void showSettingsForFall(PreferenceFragment settingsFragment,
                                           BaseSettingsData baseSettingsData,
                                           FallSettingsHandler fallSettingsHandler,
                                           int requestCode,
                                           Class<?> openClass){
        BaseFallSettingsData baseFallSettingsData=new BaseFallSettingsData();
        baseFallSettingsData.fallSettingsHandler=fallSettingsHandler;
        BaseFallSettingsFragment.openFallSettings(settingsFragment, baseSettingsData,
                baseFallSettingsData, requestCode, openClass);
    }

    public static void updateFallSummary(Context context, Preference pref, boolean pref_useFall, int pref_startFallTime){
        pref.setSummary(!pref_useFall ?
                context.getString(R.string.no) :
                String.format(context.getString(R.string.yes_start_fall_time), formatRelStartTime(context, pref_startFallTime)));
    }

    public static void updateBreathSummary(Context context, Preference pref, FallSettingsHandler fallSettingsHandler){
        pref.setSummary(
                String.format("%d %s -> %d %s",
                        fallSettingsHandler.fallQuickStartBreathsPerMinute,
                        context.getString(R.string.breaths_per_minute),
                        fallSettingsHandler.fallQuickEndBreathsPerMinute,
                        context.getString(R.string.breaths_per_minute)));
    }

    public static String formatRelWakeupTime(Context context, int relTime){
        String message=context.getString(R.string.on_wakeup_time);
        // Negative means minutes before the wake-up time, positive after, and zero exactly at it.
        if(relTime<0) message=String.format(
                context.getString(R.string.x_minutes_before_wakeup),
                -relTime);
        else if(relTime>0) message=String.format(
                context.getString(R.string.x_minutes_after_wakeup),
                relTime);
        return message;
    }

    public static String formatRelStartTime(Context context, int relTime){
        String message=context.getString(R.string.immediately);
        if(relTime>0) message=String.format(
                context.getString(R.string.x_minutes_after_start),
                relTime);
        return message;
    }

    public static String formatRelEndTime(Context context, int relTime){
        String message=context.getString(R.string.at_the_end);
        if(relTime>0) message=String.format(
                context.getString(R.string.x_minutes_before_end),
                relTime);
        return message;
    }

    public static String updateRiseDurationSummary(Context context, int relTime, int duration){
        String riseDuration=String.format(context.getString(R.string.increment_gently_x_minutes),
                duration);
        // The final time is relTime+duration: a start of -30 with a 20-minute rise ends 10 minutes
        // before wake-up. With relTime 0 no final time is appended.
        return riseDuration+(relTime==0?"":(" "+String.format(context.getString(R.string.reach_final_time), formatRelWakeupTime(context,relTime+duration))));
    }

    public static String updateFallDurationSummary(Context context, int relTime, int duration){
        String fallDuration=String.format(context.getString(R.string.decrement_gently_x_minutes),
                duration);
        // The final time is appended only when the fall starts later than immediately.
        return fallDuration+(relTime>0?(" "+String.format(context.getString(R.string.reach_final_time), formatRelStartTime(context,relTime+duration))):"");
    }

    public static void sendFacebookKeyhash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            // One mail intent is started per signing signature, each carrying the Base64 SHA-1
            // digest of that signature.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Intent mail = new Intent(Intent.ACTION_VIEW);
                mail.setData(Uri.parse("mailto:support@mail.example?subject=KeyHash&body="+
                        Base64.encodeToString(md.digest(), Base64.DEFAULT)));
                context.startActivity(mail);
            }
        }catch(PackageManager.NameNotFoundException e) {
        }catch(NoSuchAlgorithmException e) {
        }
    }

    public static void shareStory(Context context){
        openURL(context,"https://stories.example/share");
    }

    /**
     * Returns the first entry whose SKU matches, or null when none does.
     */
    public static SkuDetails getListingDetails(String productId, List<SkuDetails> skuDetailsList){
        for(SkuDetails skuDetails : skuDetailsList){
            if(skuDetails.getSku().equals(productId)) return skuDetails;
        }
        return null;
    }
}
