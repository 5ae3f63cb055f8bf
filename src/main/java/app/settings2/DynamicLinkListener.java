/*
 * Handles the result of a pending dynamic link lookup. When a link is present, it shows a dialog
 * offering to add the countdown the link carries, copy a share link to the clipboard, or cancel.
 * Adding parses the link into a new CountdownConfig, puts it first in the intro countdown list,
 * saves the settings and then runs the optional action. Cancel and copy always log the choice; add
 * logs it only when the link was applied.
 */
package app.settings2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.gallatra.gentlewakeup.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import app.countdown.CountdownConfig;
import app.settings.AppSettings;
import core.Action;

public class DynamicLinkListener implements OnSuccessListener<PendingDynamicLinkData> {
    private final Context context;
    private final AppSettings appSettings;
    private final Action action;
    private final Activity activity;

    public DynamicLinkListener(Context context, AppSettings appSettings, Action action, Activity activity) {
        this.context = context;
        this.appSettings = appSettings;
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
        // A null result means no link was pending, so no dialog is shown.
        if (pendingDynamicLinkData == null)
            return;
        final Uri deepLink = pendingDynamicLinkData.getLink();
        // One listener serves all three buttons and branches on which, the DialogInterface button
        // constant.
        DialogInterface.OnClickListener dialogListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    CountdownConfig countdown = new CountdownConfig("");
                    // Adding, saving, logging and the action all happen only when
                    // applyCountdownLink returns true; otherwise the dialog closes and nothing
                    // changes.
                    if (SettingsUtils.applyCountdownLink(context, 0, countdown, deepLink, true)) {
                        // Index 0 puts the shared countdown at the top of the list, and the save
                        // that follows makes it persist.
                        appSettings.introSettings.countdowns.add(0, countdown);
                        SettingsUtils.saveAppSettings(context, appSettings);
                        SettingsUtils.logAnswer(context, "shared_countdown", which);
                        if (action != null)
                            action.run();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    SettingsUtils.logAnswer(context, "shared_countdown", which);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard receives a share link built from the received link, stored as
                    // a raw URI and labelled with the countdown link string.
                    clipboard.setPrimaryClip(ClipData.newRawUri(activity.getString(R.string.countdown_link), SettingsUtils.createShareLink(deepLink).getUri()));
                    SettingsUtils.showMessageDialog(activity.getString(R.string.link_clipboard), context);
                    SettingsUtils.logAnswer(context, "shared_countdown", which);
                    break;
            }
        };
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so the
        // user has to pick one of the three buttons.
        new AlertDialog.Builder(context)
                .setTitle(R.string.shared_countdown)
                .setCancelable(false)
                .setMessage(R.string.countdown_link_received_desc)
                .setPositiveButton(R.string.add, dialogListener)
                .setNeutralButton(R.string.clipboard, dialogListener)
                .setNegativeButton(R.string.cancel, dialogListener)
                .show();
    }
}
