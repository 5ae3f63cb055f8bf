/*
 * Sound source for a bundled raw resource named by soundName. getResId resolves that name through
 * Tools.getRawMp3Resource, getUri always gives null, and the entry value is the name itself.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.content.Context;
import android.net.Uri;

import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;
import com.gallatra.gentlewakeup.Tools.Tools;

public class SoundInternal implements SoundProvider {
    public String soundName;
    public String soundDisplayName = "";

    public SoundInternal(String soundName, String soundDisplayName){
        this.soundName = soundName;
        this.soundDisplayName = soundDisplayName;
    }

    @Override
    public String getDisplayName() {
        return soundDisplayName;
    }

    @Override
    public String getEntryValue() {
        return soundName;
    }

    @Override
    public String toString() {
        return ", soundName='" + soundName + '\'';
    }



    @Override
    public int getResId(Context context) {
        return Tools.getRawMp3Resource(context, soundName);
    }

    /**
     * No user interaction is needed, so the listener is notified at once.
     */
    @Override
    public void onMenuAction(BaseSettingsActivity activity, Context context
            , StartActivityProvider startActivityProvider, SoundProviderListener listener) {
        listener.onMenuActionFinished();
    }

    @Override
    public Uri getUri() {
        return null;
    }


}
