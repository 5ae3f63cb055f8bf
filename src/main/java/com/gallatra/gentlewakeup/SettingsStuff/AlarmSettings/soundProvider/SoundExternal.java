/*
 * Sound source that points at a music file in the device's shared media store. Once read-storage
 * permission is in place, the user picks a track from a list built by querying the media store,
 * optionally filtered by text typed into a prompt. The chosen track's content URI and label become
 * soundName and soundDisplayName. getUri parses soundName, and getResId always gives 0 because
 * this source has no bundled resource. The listener's onMenuActionFinished runs only after a
 * successful pick.
 */
package com.gallatra.gentlewakeup.SettingsStuff.AlarmSettings.soundProvider;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.gallatra.gentlewakeup.R;
import com.gallatra.gentlewakeup.SettingsStuff.BaseSettingsActivity;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionResponse;
import com.gallatra.gentlewakeup.Tools.StartActivityProxy.StartActivityProvider;
import com.gallatra.gentlewakeup.Tools.Tools;

public class SoundExternal implements SoundProvider {
    /**
     * Holds the content URI string of the picked track after a selection; getUri parses whatever
     * string it holds.
     */
    public String soundName = "";
    public String soundDisplayName = "";
    /**
     * Chooses the selection mode: the value selectByString asks for search text first, and any
     * other value lists all music.
     */
    public String entryValue = "";

    public SoundExternal(String soundName, String soundDisplayName, String entryValue){
        this.soundName = soundName;
        this.soundDisplayName = soundDisplayName;
        this.entryValue = entryValue;
    }

    @Override
    public String getDisplayName() {
        return soundDisplayName;
    }

    @Override
    public String getEntryValue() {
        return entryValue;
    }

    @Override
    public String toString() {
        return ", soundName='" + soundName + '\'';
    }



    @Override
    public Uri getUri() {
        return Uri.parse(soundName);
    }

    @Override
    public int getResId(Context context) {
        return 0;
    }



    /**
     * Request code sent with the storage permission request and matched again in the permission
     * callback.
     */
    final static int PERMISSION_EXTERNAL_STORAGE   = 2;
    /**
     * Entry point for the picker. In search mode it shows a prompt that cannot be dismissed by
     * touching outside it, and it continues only when OK is pressed. Otherwise it goes straight to
     * the unfiltered list with a null search text.
     */
    void startSelectActivity(final BaseSettingsActivity activity, final Context context
            , final StartActivityProvider startActivityProvider, final SoundProviderListener listener){

        if (entryValue.equals("selectByString")){   //ask user first what to search
            final EditText txt = new EditText(context);
            new AlertDialog.Builder(context)
                    .setCancelable(false)  //do not allow closing the alertDialog by clicking outside
                    .setMessage(R.string.enter_title_artist_album)
                    .setView(txt)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            //start select activity
                            String searchText = txt.getText().toString();
                            // Empty text is treated as no search further on, so pressing OK on an
                            // empty field lists all music.
                            startSelectActivity(activity, context, startActivityProvider, listener,searchText);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                // Cancel closes the prompt without opening the picker, so the listener is not
                // notified.
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).show();
        }else{
            //start select activity
            startSelectActivity(activity, context, startActivityProvider, listener,null);
        }

    }



    /**
     * Queries the external audio collection for rows flagged as music, sorted by title, and shows
     * them as a selectable list. The outcome is reported only through the dialog's click handler,
     * not through a return value.
     */
    void startSelectActivity(final BaseSettingsActivity activity, final Context context
            , final StartActivityProvider startActivityProvider, final SoundProviderListener listener, String searchText){
        Tools.debugLogger.addLog("","soundExternal startSelectActivity");
        ContentResolver cr = activity.getContentResolver();
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Null or empty text means no filtering, and selectionArgs stays null.
        boolean useSearch = searchText != null && !searchText.isEmpty();

        //build the search string
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        String[] selectionArgs = null;
        if (useSearch){
            // Wraps the text for LIKE substring matching: typing rain gives %rain%, which matches
            // any artist, album, file name or title containing rain. The text is passed as bound
            // arguments, but a % or _ typed by the user still acts as a wildcard.
            String pattern = "%" + searchText + "%";
            selection = selection + " AND ("
                    + "(" + MediaStore.Audio.Media.ARTIST + " like (?))"
                    + " OR ("+ MediaStore.Audio.Media.ALBUM+" like (?))"
                    + " OR ("+ MediaStore.Audio.Media.DISPLAY_NAME+" like (?))"
                    + " OR ("+ MediaStore.Audio.Media.TITLE+" like (?))"
                    +")";
            // One copy of the pattern per placeholder; the four ? marks and the four arguments
            // must stay in step.
            selectionArgs = new String[]{pattern, pattern, pattern, pattern};
        }

        // A null projection returns all columns, which covers the _ID, ARTIST, TITLE and
        // DISPLAY_NAME columns read below.
        Cursor cur = cr.query(uri, null, selection, selectionArgs, MediaStore.Audio.Media.TITLE+" ASC");

        if (cur != null) {
            int count = cur.getCount();
            // items and ids are parallel arrays indexed by row position, so the index handed to
            // the click handler selects both the label and the media id.
            final CharSequence[] items = new CharSequence[count];
            final String[] ids = new String[count];

            if (count > 0) {
                int counter = 0;
                while (cur.moveToNext()) {
                    ids[counter] = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media._ID));


                    String artist =cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String title = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    // The literal <unknown> counts as no artist, so it is never shown as a name.
                    boolean hasArtist = artist != null && !artist.isEmpty() && !artist.equals("<unknown>");
                    boolean hasTitle = title != null && !title.isEmpty();

                    // The label is built as artist - title when both exist, or whichever one
                    // exists otherwise; for example, artist X with title Y gives X - Y, and artist
                    // X with an empty title gives X.
                    items[counter] = "";
                    if (hasArtist){
                        items[counter] = items[counter] +artist;
                    }

                    if (hasArtist && hasTitle){
                        items[counter] = items[counter] + " - ";
                    }

                    if (hasTitle){
                        items[counter] = items[counter] + title;
                    }

                    // With neither artist nor title, the label falls back to the file's display
                    // name.
                    if (items[counter] ==null || items[counter].length()==0){
                        items[counter] = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    }
                    counter++;
                }

                Tools.debugLogger.addLog("","soundExternal startSelectActivity builder");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.make_selection);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Tools.debugLogger.addLog("","soundExternal startSelectActivity builder onclick");
                        try {
                            // Rebuilds the track URI from the collection URI and the numeric row
                            // id; for example, id 42 appends /42. A non-numeric id throws and ends
                            // in the catch below.
                            Uri content_uri = ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    Long.valueOf(ids[item]));
                            // The new values are stored on this object before the listener runs,
                            // so the listener already sees the picked sound.
                            soundName = content_uri.toString();
                            soundDisplayName = items[item].toString();
                            listener.onMenuActionFinished();

                        } catch (Exception ex) {
                            Tools.debugLogger.addException(ex);
                            Tools.showMessage("There was an error selection the sound.",context);
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                // An empty result shows a different message depending on whether a search filter
                // was applied.
                if (useSearch){
                    Tools.showMessage(context.getString(R.string.no_sound_files_match),context);
                }else{
                    Tools.showMessage(context.getString(R.string.no_sound_files),context);
                    Tools.debugLogger.addLog("","soundExternal count is 0");
                }
            }
            // The cursor is closed once the dialog is shown; the dialog uses only the copied items
            // and ids.
            cur.close();
        }else{
            Tools.debugLogger.addLog("","soundExternal cur is null");
        }
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE on API 23 and above when it is not yet granted, and opens the
     * picker only if the grant succeeds. Below API 23, or when the permission is already held, the
     * picker opens directly.
     */
    @Override
    public void onMenuAction(final BaseSettingsActivity activity, final Context context
            , final StartActivityProvider startActivityProvider,final SoundProviderListener listener) {

        Tools.debugLogger.addLog("","soundExternal onMenuAction");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(
                        context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Tools.debugLogger.addLog("","soundExternal requestPermissions");
            // This requestPermissions overload takes a PermissionResponse callback, where the
            // outcome is handled.
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_EXTERNAL_STORAGE,new PermissionResponse() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

                    Tools.debugLogger.addLog("","soundExternal onRequestPermissionsResult");
                    switch (requestCode) {
                        // A denial or a cancelled request ends the action without calling the
                        // listener.
                        case PERMISSION_EXTERNAL_STORAGE: {
                            // If request is cancelled, the result arrays are empty.
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                // permission was granted, start the sound selection
                                Tools.debugLogger.addLog("","soundExternal Permission granted");
                                try{
                                    startSelectActivity(activity, context, startActivityProvider, listener);

                                }catch(android.content.ActivityNotFoundException ex){
                                    Tools.debugLogger.addException(ex);
                                }
                            }else{
                                Tools.debugLogger.addLog("","soundExternal Permission not granted");
                                // permission denied, do nothing
                            }
                            break;
                        }
                    }
                }
            });
        }else{
            // Permission has already been granted
            startSelectActivity(activity,context,startActivityProvider, listener);
        }

    }



}
