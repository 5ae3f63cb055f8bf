/*
 * Keeps a bounded in-memory log and also writes each entry to logcat and Crashlytics. Every entry
 * is timestamped and appended while holding a lock on the list. Once the count passes the limit,
 * the oldest entry is dropped, so at most maxEntries remain.
 */
package com.gallatra.gentlewakeup.Tools.ToolsBasePackage;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class DebugLogger{
    ArrayList<String> log;
    int mMaxEntries;

    public DebugLogger(int maxEntries){
        mMaxEntries= maxEntries;
        log = new ArrayList<>();
    }

    public void addLog(String tag, String message){
        synchronized (log){
            String timeStamp;

            SimpleDateFormat original = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            timeStamp = original.format(System.currentTimeMillis());

            Log.d(tag, message);
            try{
                // If the Crashlytics call fails, the failure goes to logcat only, and the entry is
                // still stored in memory.
                FirebaseCrashlytics.getInstance().log(tag+" - "+message);
            }
            catch (Exception ex){
                Log.d("Exception", "Exception " + exceptionToString(ex));
            }
            log.add(timeStamp+" "+tag+" "+message);
            if(log.size()>mMaxEntries){
                log.remove(0);
            }
        }
    }

    public static String exceptionToString(Exception ex){
        return ex.getClass()+" "+ex.getMessage()+"\n"+ Arrays.toString(ex.getStackTrace());
    }

    public void addException(Exception ex){
        addLog("Exception", "Exception "+ exceptionToString(ex));
    }

    public String getAllLogs(){
        synchronized (log) {
            String result = "";
            // Walks the list backwards, so the newest entry comes first.
            for (int i = log.size()-1; i >= 0 ; i--) {
                result += log.get(i) + "\n";
            }
            return result;
        }
    }
}
