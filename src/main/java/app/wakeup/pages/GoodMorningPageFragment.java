/*
 * Shows the good-morning greeting page. onCreateView puts goodMorningText from the shared state
 * into the title view in the reminder text color and scales the time-of-day frame to the display.
 * showsTitle returns false, and the page's duration comes from goodMorningDuration.
 */
package app.wakeup.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatra.gentlewakeup.R;

import app.settings2.SettingsUtils;

public class GoodMorningPageFragment extends WakeupPageFragment {
    TextView titleView;
    View timeOfDayFrame;

    @Override
    public int getPresentDuration() {
        return state.goodMorningDuration;
    }

    @Override
    public boolean showsTitle() {return false; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.wakeupshow_goodmorning_viewpager, container, false);

        // activity is null when setup was never called, and then the bare inflated layout is
        // returned.
        if (activity == null) {
            return rootLayout;
        }

        titleView = (TextView) rootLayout.findViewById(R.id.titleText);
        timeOfDayFrame = rootLayout.findViewById(R.id.timeOfDayMainFrame);

        titleView.setText(state.goodMorningText);

        titleView.setTextColor(settings.reminderSettings.textColor);

        float scale = SettingsUtils.computeScaleFactor(displayMetrics);
        SettingsUtils.scaleViewTree(timeOfDayFrame, scale);

        return rootLayout;
    }

}
