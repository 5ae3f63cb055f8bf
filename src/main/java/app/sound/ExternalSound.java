/*
 * Represents a sound that lives outside the app as a URI string plus a label, and lets the user
 * pick one in a way chosen by category. For "selectRadio" it gets a stream, either from a link
 * dialog or from a separate selection activity whose result comes back in an intent. For any other
 * category it first makes sure audio read permission is held, then may ask for search text,
 * queries the device media store for music and offers the matches in a list dialog. Each
 * successful path overwrites uri and displayName on this same object and then calls the callback's
 * onChanged. Cancel, denial or no results leave both fields untouched.
 */
package app.sound;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.EditText;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.SettingsStuff.SelectRadioActivity;

import app.settings2.SettingsUtils;

import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionResultListener;

import app.launcher.ActionState;

import logging.AppLog;

public class ExternalSound implements SoundItem {

    public String displayName;
    /**
     * String form of the chosen content or stream URI; getUri parses it again on each call.
     */
    public String uri;
    /**
     * Decides the selection flow in selectSound and askSearchString and is what getName reports;
     * no selection path changes it.
     */
    public String category;

    public ExternalSound(String uri, String displayName, String category) {
        this.uri = uri;
        this.displayName = displayName;
        this.category = category;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int getResId(Context context) {
        // 0 means there is no raw resource; this sound is reached only through getUri.
        return 0;
    }

    @Override
    public String getName() {
        return category;
    }

    @Override
    public void selectSound(BaseSettingsActivity activity, Context context, ActionState actionState, SoundCallback callback) {
        // Only "selectRadio" takes the stream flow; every other category, "selectByString"
        // included, goes through the permission check and the media query.
        if (category.equals("selectRadio")) {
            launchSelectRadio(activity, context, actionState, callback);
        }
        else {
            startExternalPicker(activity, context, actionState, callback);
        }
    }

    @Override
    public Uri getUri() {
        return Uri.parse(uri);
    }

    /**
     * Takes only the URI and label from the dialog's result; category is kept, so later selections
     * still use the radio flow.
     */
    private void copyFrom(SoundCallback callback, ExternalSound settingSound) {
        uri = settingSound.uri;
        displayName = settingSound.displayName;
        callback.onChanged();
    }

    /**
     * Acts only on RESULT_OK with at least one entry. The first entry is read from extras with
     * suffix "0", turned into a sound, and its URI string and label are copied here. Any other
     * result leaves the fields alone and does not call the callback.
     */
    private void onSelectResult(Context context, SoundCallback callback, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int numList = data.getIntExtra("numList", 0);
            if (numList > 0) {
                SoundSpec soundSpec = new SoundSpec();
                soundSpec.readFromIntent(data, String.valueOf(0));
                SoundItem sound = soundSpec.createSound(context);
                uri = sound.getUri().toString();
                displayName = sound.getDisplayName();
                callback.onChanged();
            }
        }
    }

    public void startExternalPicker(BaseSettingsActivity activity, Context context, ActionState actionState, SoundCallback callback) {
        String permission;
        // READ_MEDIA_AUDIO governs audio access from API 33, so the permission checked depends on
        // the platform level.
        if (Build.VERSION.SDK_INT >= 33) {
            permission = Manifest.permission.READ_MEDIA_AUDIO;
        }
        else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        AppLog.log.debug("", "soundExternal onMenuAction");
        // Below API 23 permissions are granted at install, so the runtime check runs only from 23
        // on. When the permission is already held, it goes straight to the search step without a
        // prompt.
        if (Build.VERSION.SDK_INT >= 23 && androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            AppLog.log.debug("", "soundExternal requestPermissions");
            // Request code 2 ties this request to the matching case in the listener; the answer
            // arrives later, asynchronously.
            activity.requestPermissions(new String[]{permission}, 2, new PermissionResultListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
                    AppLog.log.debug("", "soundExternal onRequestPermissionsResult");
                    switch (requestCode) {
                        // Goes on only when the first result is a grant. A denial or an empty
                        // result array (a cancelled request) only logs, so the callback never
                        // fires.
                        case 2: {
                            // If request is cancelled, the result arrays are empty.

                            if ((grantResults.length > 0)
                                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                                AppLog.log.debug("", "soundExternal Permission granted");
                                // ActivityNotFoundException is caught only on this delayed path;
                                // the direct call in the else branch below lets it propagate.
                                try {
                                    askSearchString(activity, context, actionState, callback);
                                }
                                catch (ActivityNotFoundException activ) {
                                    AppLog.log.error(activ);
                                }
                            } else {
                                AppLog.log.debug("", "soundExternal Permission not granted");
                            }
                            return;
                        }
                    }
                }
            });
        }
        else {
            askSearchString(activity, context, actionState, callback);
        }
    }

    public void launchSelectRadio(BaseSettingsActivity activity, Context context, ActionState actionState, SoundCallback callback) {
        // Before API 24 a link dialog is used instead of the selection activity, and its resulting
        // ExternalSound is copied in through copyFrom.
        if (Build.VERSION.SDK_INT < 24) {
            SettingsUtils.showStreamLinkDialog(context, sound -> copyFrom(callback, sound));
        }
        else {
            Intent intent = activity.fragment.createIntent(SelectRadioActivity.class);
            // The selection activity's result comes back through actionState into onSelectResult.
            actionState.launch(intent, (resultCode, data) -> onSelectResult(context, callback, resultCode, data));
        }
    }

    void askSearchString(BaseSettingsActivity activity, Context context, ActionState actionState, SoundCallback callback) {
        // Only "selectByString" asks for text; every other category queries all music with a null
        // search.
        if (category.equals("selectByString")) {
            // Set an EditText view to get user input
            final EditText input = new EditText(context);
            // Not cancelable, so the back key or a tap outside does not dismiss it. Only OK runs
            // the query, and Cancel ends the flow without calling the callback.
            AlertDialog.Builder alert = new AlertDialog.Builder(context).setCancelable(false)
                    .setMessage(R.string.enter_title_artist_album)
                    .setView(input)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Passed exactly as typed; empty text ends up as an unfiltered query,
                            // because querySounds treats empty like null.
                            String value = input.getText().toString();
                            querySounds(activity, context, actionState, callback, value);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Canceled.
                        }
                    });

            alert.show();
        }
        else {
            querySounds(activity, context, actionState, callback, null);
        }
    }

    void querySounds(BaseSettingsActivity activity, Context context, ActionState actionState, SoundCallback callback, String searchString) {
        AppLog.log.debug("", "soundExternal startSelectActivity");
        ContentResolver musicResolver = activity.getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String addString = "";
        String[] selectionArgs = null;

        boolean searchStringAvailable = (searchString != null) && (!searchString.isEmpty());

        if (searchStringAvailable) {
            addString = " like (?)";
            // Matches music rows where any of the four MediaStore columns artist, album, display
            // name or title is like the pattern. The text is bound through the ? placeholders and
            // is never spliced into the SQL.
            addString = "is_music!= 0 AND ((" + android.provider.MediaStore.Audio.Media.ARTIST + addString
                    + ") OR (" + android.provider.MediaStore.Audio.Media.ALBUM + addString
                    + ") OR (" + android.provider.MediaStore.Audio.Media.DISPLAY_NAME + addString
                    + ") OR (" + android.provider.MediaStore.Audio.Media.TITLE + addString + "))";
            // Wraps the text in % so it matches anywhere in a column. For example, "Rain" becomes
            // "%Rain%" and matches the title "Morning Rain".
            String pattern = "%" + searchString + "%";
            // One copy for each placeholder, in the same order as in the selection.
            selectionArgs = new String[]{pattern, pattern, pattern, pattern};
        }
        else {
            addString = android.provider.MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        }
        // A null projection returns all columns. Rows come back sorted by title ascending, which
        // is also the order shown in the dialog.
        Cursor cur = musicResolver.query(musicUri, null,
                addString, selectionArgs, android.provider.MediaStore.Audio.Media.TITLE + " ASC");
        if (cur != null) {
            int count = cur.getCount();
            // Labels and ids are copied into parallel arrays indexed by row position, so the
            // dialog can map a clicked index back to its row after the cursor is closed.
            CharSequence[] listCS = new CharSequence[count];
            String[] listId = new String[count];
            if (count > 0) {
                int i = 0;
                while (cur.moveToNext()) {
                    listId[i] = cur.getString(cur.getColumnIndex("_id"));
                    String artist = cur.getString(cur.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
                    String title = cur.getString(cur.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE));
                    // The label is "artist - title" when both are usable, otherwise whichever one
                    // is. For example, artist "<unknown>" with title "Morning" gives "Morning";
                    // when neither is usable, the display name is used.
                    boolean useArtist = (artist != null)
                            && (!artist.isEmpty())
                            && (!artist.equals("<unknown>"));
                    boolean useTitle = (title != null)
                            && (!title.isEmpty());
                    listCS[i] = "";
                    if (useArtist) {
                        listCS[i] = listCS[i] + artist;
                    }
                    if (useArtist && useTitle) {
                        listCS[i] = listCS[i] + " - ";
                    }
                    if (useTitle) {
                        listCS[i] = listCS[i] + title;
                    }
                    boolean useDisplayName = (listCS[i] == null)
                            || (listCS[i].length() == 0);
                    if (useDisplayName) {
                        listCS[i] = cur.getString(cur.getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME));
                    }

                    i++;
                }

                /* start dialog for selection */

                AppLog.log.debug("", "soundExternal startSelectActivity builder");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.make_selection);
                builder.setItems(listCS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        AppLog.log.debug("", "soundExternal startSelectActivity builder onclick");
                        try {
                            // path represents the selected audio file
                            Uri path = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(listId[item]));
                            uri = path.toString();
                            displayName = listCS[item].toString();

                            // Only picking an item updates the fields; dismissing the list leaves
                            // them unchanged.
                            callback.onChanged();
                        } catch (Exception ex) {
                            AppLog.log.error(ex);
                            SettingsUtils.showMessageDialog("There was an error selection the sound.", context);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                // Shows a different message for no match to the search text than for no music on
                // the device at all.
                if (searchStringAvailable) {
                    SettingsUtils.showMessageDialog(context.getString(R.string.no_sound_files_match), context);
                }
                else {
                    SettingsUtils.showMessageDialog(context.getString(R.string.no_sound_files), context);
                    AppLog.log.debug("", "soundExternal count is 0");
                }
            }

            // Closed right after the dialog is shown; clicks use only the copied arrays.
            cur.close();
        }
        else {
            // A null cursor is only logged, and the user sees no message.
            AppLog.log.debug("", "soundExternal cur is null");
        }
    }

    @Override
    public String toString() {
        return ", soundName='" + uri + '\'';
    }
}
