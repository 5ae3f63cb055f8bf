/*
 * Wraps Vibrator so callers vibrate the same way on every SDK level. Below Android O the older
 * vibrate calls are used. From O on, the same durations and patterns become VibrationEffects with
 * alarm-usage audio attributes. getFromSystemService builds an instance from the system service.
 */
package com.gallatra.gentlewakeup.HardwareManager;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorCompatible{
    Vibrator vibrator;

    VibratorCompatible(Vibrator vibrator){
        this.vibrator = vibrator;
    }

    public boolean hasVibrator(){
        return vibrator.hasVibrator();
    }

    public void vibrate(long millisecond){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            vibrator.vibrate(millisecond);
        }else{
            // 255 is the highest amplitude createOneShot accepts.
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(millisecond, 255);
            vibrator.vibrate(vibrationEffect, getAudioAttributes() );
        }
    }


    /**
     * repeat is the pattern index to loop from, or -1 to play the pattern once.
     */
    public void vibrate(long[] pattern, int repeat){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            vibrator.vibrate(pattern, repeat);
        }else{
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat), getAudioAttributes());
        }
    }

    private AudioAttributes getAudioAttributes(){
        return new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build();
    }

    public static VibratorCompatible getFromSystemService(Context context){
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        return new VibratorCompatible(vibrator);
    }
}
