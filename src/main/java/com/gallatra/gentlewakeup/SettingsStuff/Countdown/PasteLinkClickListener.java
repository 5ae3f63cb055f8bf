/*
 * Applies a shared countdown link typed or pasted into the dialog's text field. On OK it flattens
 * the text, finds the first https token and passes it, with the fragment's widget id and
 * countdown, to SettingsUtils.applyCountdownLink. The fragment finishes with the countdown's icon
 * file only when that call returns true.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.settings2.SettingsUtils;

class PasteLinkClickListener implements DialogInterface.OnClickListener {
    final EditText text;
    final CountdownChooseActivity.CountdownFragment fragment;

    PasteLinkClickListener(CountdownChooseActivity.CountdownFragment fragment, EditText text) {
        this.text = text;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(text.getText().toString() != null) {
            // Any exception raised while parsing or applying the link is swallowed, so the dialog
            // simply closes.
            try {
                // Line breaks are removed, so a link wrapped across lines becomes a single token.
                String url = text.getText().toString().trim().replace("\n", "").replace("\r", "");
                // The pattern takes everything from a word boundary before https up to the next
                // whitespace, so words after the link are dropped. Text with no such token does
                // nothing.
                Pattern linkPattern = Pattern.compile("\\bhttps\\S*");
                Matcher matcher = linkPattern.matcher(url);
                if(matcher.find()) {
                    Uri link = Uri.parse(matcher.group());
                    if(SettingsUtils.applyCountdownLink(fragment.appContext,fragment.data.appWidgetId,fragment.data.countdown,link,false))
                        fragment.finishWithResult(fragment.data.countdown.iconFile);
                    link.getQueryParameter("link");
                }
            } catch(Exception ex) {
            }
        }
    }
}
