/*
 * Listener for the Cancel button of the shared-link dialog. Its click body is empty, so pressing
 * Cancel does nothing beyond the dialog's own dismissal.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final CountdownChooseActivity.CountdownFragment fragment;

    CancelClickListener(CountdownChooseActivity.CountdownFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
