/*
 * Switch preference holding an AlarmSettings; clicks on the row go to an optional ClickListener
 * instead of the normal toggle.
 */
package app.settings2;

import android.content.Context;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;

import com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.AlarmSettings;

public class AlarmPreference extends SwitchPreference {
    public interface ClickListener {
        void onClick(AlarmPreference preference);
    }

    public AlarmSettings alarm;
    public ClickListener clickListener;

    public AlarmPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        // Making the switch widget clickable lets touches on the switch go to the switch itself
        // rather than to the row.
        if (frame != null && frame.getChildCount() > 0)
            frame.getChildAt(0).setClickable(true);
    }

    @Override
    protected void onClick() {
        // Because super is not called, a row click never flips the switch; with no listener set it
        // does nothing.
        if (clickListener != null)
            clickListener.onClick(this);
    }
}
