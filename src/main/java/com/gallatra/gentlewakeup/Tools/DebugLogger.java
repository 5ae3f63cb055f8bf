/*
 * Keeps a bounded in-memory log. addLog echoes each message to Logcat and appends a timestamped
 * line, dropping the oldest line once the limit is passed. getAllLogs returns the lines newest
 * first.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DebugLogger {
    int mMaxEntries;
    ArrayList<String> log;

    public DebugLogger(int maxEntries){
        mMaxEntries = maxEntries;
        log = new ArrayList<String>();
    }

    public void addLog(Context context, String tag, String msg){
        // Both methods lock the list itself, so adds and reads never interleave.
        synchronized(log) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String date = df.format(System.currentTimeMillis());

            Log.d(tag, msg);
            log.add(date + " " + tag + " " + msg);
            // Each call adds one line, so removing one keeps the size at most mMaxEntries.
            if (log.size() > mMaxEntries)
                log.remove(0);
        }
    }

    public String getAllLogs(){
        synchronized(log) {
            String logString = "";
            // newest entries first
            for (int i = log.size() - 1; i >= 0; i--) {
                logString += log.get(i) + "\n";
            }
            return logString;
        }
    }

}
