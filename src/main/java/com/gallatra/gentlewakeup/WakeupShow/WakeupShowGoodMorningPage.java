/*
 * Shows the greeting text from the shared WakeupShowData in an inflated layout and scales its main
 * frame to the screen metrics. The time this page stays up is read from that same data object.
 */
package com.gallatra.gentlewakeup.WakeupShow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.Tools.Tools;

public class WakeupShowGoodMorningPage extends WakeupShowBasePage {

    TextView titleText;
    View timeOfDayMainFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup goodMorningPage = (ViewGroup)inflater.inflate(R.layout.wakeupshow_goodmorning_viewpager, container, false);
        if(mActivity == null) return goodMorningPage; //Fragment has reached an inconsistent state. Make it stop!

        // These lookups run only after the mActivity check, so an inconsistent fragment returns a
        // bare layout with no text set and no scaling applied.
        titleText = (TextView) goodMorningPage.findViewById(R.id.titleText);
        timeOfDayMainFrame = goodMorningPage.findViewById(R.id.timeOfDayMainFrame);

        titleText.setText(wakeupShowData.goodMorningText);
        // Scales the frame together with all of its children by a factor that Tools derives from
        // the metrics handed over through init.
        Tools.scaleViewAndChildren(timeOfDayMainFrame, Tools.scaleFraction(metrics));


        return goodMorningPage;
    }






    @Override
    public int getPresentationTime() {
        // The value is passed through unchanged from WakeupShowData, whether it came from the
        // launch intent or from saved state.
        return wakeupShowData.goodMorningPresentDuration;
    }
}
