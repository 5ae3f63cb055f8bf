/*
 * Holds the user's countdown entries together with a display filter, a compact-view flag and a
 * current index, and saves them to SharedPreferences under fixed keys plus a per-entry prefix
 * built from each position. getActiveCountdowns drops entries that have the past option set and
 * match no flags now. filterCountdowns narrows that active list to every entry, the nearest
 * occurrence, or the entry at currentIndex. refresh writes the filtered result back into
 * countdowns, so calling it removes the filtered-out entries from the list itself. randomizeIndex
 * picks currentIndex within the active list, and the random filter later clamps that index into
 * range.
 */
package app.countdown;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class CountdownList implements Serializable {
    /**
     * Full ordered list; save and load key entry i by its position, so the order decides which
     * preference prefix each entry uses.
     */
    public ArrayList<CountdownConfig> countdowns;
    /**
     * Checked by filterCountdowns against "none", "next" and "random"; any other value makes
     * filterCountdowns return an empty list.
     */
    public String filter;
    public boolean compactView;
    /**
     * Index used by the random filter; filterCountdowns clamps it to the last active entry when it
     * is too large.
     */
    public int currentIndex;
    
    public CountdownList() {
        // The default filter shows every active entry.
        filter = "none";
        countdowns = new ArrayList<CountdownConfig>();
    }
    
    /**
     * With "next" or "random" this shrinks countdowns to at most one entry until load or
     * loadDefaultCountdowns refills it.
     */
    public void refresh() {
        countdowns = filterCountdowns();
    }
    
    public CountdownList copy() {
        CountdownList c = new CountdownList();
        c.currentIndex = currentIndex;
        c.filter = filter;
        c.compactView = compactView;
        // addAll copies references, so the copy holds the same CountdownConfig objects and edits
        // to an entry show through both lists.
        c.countdowns.addAll(countdowns);
        return c;
    }
    
    public ArrayList<CountdownConfig> filterCountdowns() {
        // Filtering starts from the active entries, so entries hidden by the past option never
        // reach any filter.
        ArrayList<CountdownConfig> countdownSettings = getActiveCountdowns();
        ArrayList<CountdownConfig> filteredCountdowns = new ArrayList<CountdownConfig>();
        
        if (!filter.equals("none")) {
	        if (filter.equals("next")) {
                // get the next upcoming event (or the current one)
                Calendar now = Calendar.getInstance();
                long nowInMillis = now.getTimeInMillis();
                // Starting at Long.MAX_VALUE lets the first qualifying entry win the first
                // comparison.
                long min_diff = Long.MAX_VALUE;
                int index = -1;
                for (int i = 0; i < countdownSettings.size(); i++) {
                    CountdownConfig cd = countdownSettings.get(i);
                    long timeInMillis = cd.nextOccurrence(now).getTimeInMillis();
                    // Positive for future occurrences; e.g. an occurrence two hours ahead gives
                    // 7,200,000 ms.
                    long time_diff = timeInMillis-nowInMillis;
                    // only events in the future are considered here
                    if (timeInMillis > nowInMillis && time_diff < min_diff) {
                        index = i;
                        min_diff = time_diff;
                    }
                }
                // index stays -1 only when no occurrence lies strictly after now; min_diff is then
                // still Long.MAX_VALUE, so the second pass starts fresh.
                if (index == -1) {
                    // only past events in the list, so find the most recent one
                    for (int i = 0; i < countdownSettings.size(); i++) {
                        CountdownConfig cd = countdownSettings.get(i);
                        long timeInMillis = cd.nextOccurrence(now).getTimeInMillis();
                        // The difference is reversed here, so a smaller value means a more recent
                        // past occurrence.
                        long time_diff = nowInMillis-timeInMillis;
                        if (timeInMillis <= nowInMillis && time_diff < min_diff) {
                            index = i;
                            min_diff = time_diff;
                        }
                    }
                }
                
                // An empty active list leaves index at -1 and the result empty.
                if (index >= 0)
                    filteredCountdowns.add(countdownSettings.get(index));
            }
            else if (filter.equals("random")) {
                // Math.min keeps the index in range after the active list shrank; e.g.
                // currentIndex 5 with three active entries selects index 2.
                if (countdownSettings.size() > 0)
                    filteredCountdowns.add(countdownSettings.get(Math.min(currentIndex, countdownSettings.size()-1)));
            }
            
            countdownSettings = filteredCountdowns;
        }
        
        return countdownSettings;
    }
    
    /**
     * loads countdown list elements
     * @param pref
     */
    public void load(SharedPreferences pref) {
        // Compact view is read even when no list was saved, with the current value as the default.
        compactView = pref.getBoolean("countdownCompactView", compactView);
        // countdownListName is written only by save, so its presence marks a saved list; without
        // it the current entries, index and filter are kept.
        if (pref.getString("countdownListName", null) != null) {
            countdowns.clear();
            
            int size = pref.getInt("countdownListSize", 0);
            currentIndex = pref.getInt("countdownListCurrentIndex", 0);
            filter = pref.getString("countdownFilter", filter);
            
            // Entries are restored by position with the same prefix save uses, e.g.
            // "countdownListIndex2" for the third entry.
            for (int i=0; i<size; i++) {
                CountdownConfig countdown = new CountdownConfig("");
                countdown.loadState(pref, "countdownListIndex"+String.valueOf(i));
                countdowns.add(countdown);
            }
        }
    }
    
    
    
    /**
     * Removes events which have 'past only' activated
     */
    public ArrayList<CountdownConfig> getActiveCountdowns() {
        ArrayList<CountdownConfig> activeCountdowns = new ArrayList<CountdownConfig>();
        Calendar now = Calendar.getInstance();
        for (int i=0; i<countdowns.size(); i++) {
            CountdownConfig cd = countdowns.get(i);
            // An entry stays when it has no past option, or when it has one and matches at least
            // one flag at the current time.
            if (cd.getMatchedFlags(now) > 0 || !cd.hasPastOption())
                activeCountdowns.add(cd);
        }
        
        return activeCountdowns;
    }

    public void loadDefaultCountdowns(Context context) {
        // Replaces any existing entries with seven sample countdowns whose dates are computed from
        // the current time.
        countdowns.clear();
        currentIndex = 0;
        
        CountdownConfig countdown1 = new CountdownConfig("");
        countdown1.setStyle("countdown_beach_4_1");
        Calendar c = Calendar.getInstance();
        // Holiday sample set 19 days ahead of now.
        c.add(Calendar.DAY_OF_MONTH, 19);
        countdown1.setRepeatDate(c);
        countdown1.countdownText = context.getString(R.string.holiday_trip);
        countdowns.add(countdown1);

        CountdownConfig countdown2 = new CountdownConfig("");
        countdown2.setStyle("countdown_cupcake_4_1");
        c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 50);
        countdown2.setRepeatDate(c);
        countdown2.countdownText = context.getString(R.string.birthday);
        countdowns.add(countdown2);

        CountdownConfig countdown3 = new CountdownConfig("");
        countdown3.setStyle("countdown_fireworks_4_1");
        // New-year sample on January 1 of next year, since months are zero-based.
        countdown3.repeatStartYear = Calendar.getInstance().get(Calendar.YEAR)+1;
        countdown3.repeatStartMonth = 0;
        countdown3.repeatStartDay = 1;
        countdown3.countdownText = context.getString(R.string.new_year);
        countdowns.add(countdown3);

        CountdownConfig countdown4 = new CountdownConfig("");
        countdown4.setStyle("countdown_hands_hearts_4_1");
        // Anniversary sample two years back; arrowUp false is set on this entry and on the age
        // sample, both of which lie in the past.
        countdown4.repeatStartYear = Calendar.getInstance().get(Calendar.YEAR)-2;
        countdown4.repeatStartMonth = 4;
        countdown4.repeatStartDay = 10;
        countdown4.arrowUp = false;
        countdown4.countdownText = context.getString(R.string.together);
        countdowns.add(countdown4);
        
        CountdownConfig countdown5 = new CountdownConfig("");
        c = Calendar.getInstance();
        // A US or CA country code picks the football style; any other country picks the soccer
        // style.
        if (Locale.getDefault().getCountry().equalsIgnoreCase("us") || Locale.getDefault().getCountry().equalsIgnoreCase("ca"))
            countdown5.setStyle("countdown_football_4_1");
        else
            countdown5.setStyle("countdown_soccer_4_1");
        c.add(Calendar.DAY_OF_MONTH, 10);
        countdown5.setRepeatDate(c);
        countdown5.countdownText = context.getString(R.string.match);
        countdowns.add(countdown5);

        CountdownConfig countdown6 = new CountdownConfig("");
        countdown6.setStyle("countdown_retirement_4_1");
        c = Calendar.getInstance();
        // Retirement sample 35 years ahead on month 7, which is August in zero-based months.
        c.add(Calendar.YEAR, 35);
        countdown6.repeatStartYear = c.get(Calendar.YEAR);
        countdown6.repeatStartMonth = 7;
        countdown6.repeatStartDay = 31;
        countdown6.countdownText = context.getString(R.string.retirement);
        countdowns.add(countdown6);

        CountdownConfig countdown7 = new CountdownConfig("");
        countdown7.setStyle("countdown_hourglass_4_1");
        c = Calendar.getInstance();
        // Age sample set thirty years before the current year.
        c.add(Calendar.YEAR, -30);
        countdown7.repeatStartYear = c.get(Calendar.YEAR);
        // Month 11 is December in the zero-based Calendar range of 0 to 11.
        countdown7.repeatStartMonth = 11;
        countdown7.repeatStartDay = 19;
        countdown7.arrowUp = false;
        countdown7.countdownText = context.getString(R.string.my_age);
        countdowns.add(countdown7);
    }
    
    public void save(SharedPreferences.Editor writer) {
        // load reads this size to know how many prefixed entries to restore. The editor does not
        // remove keys, so entries from a longer earlier list stay stored under their old prefixes
        // but are not read.
        writer.putInt("countdownListSize", countdowns.size());
        // Marker value whose presence load checks before reading the list.
        writer.putString("countdownListName", "countdownList");
        writer.putInt("countdownListCurrentIndex", currentIndex);
        writer.putString("countdownFilter", filter);
        writer.putBoolean("countdownCompactView", compactView);
        
        for (int i=0; i<countdowns.size(); i++) {
            CountdownConfig countdown = countdowns.get(i);            
            countdown.saveState(writer, "countdownListIndex"+String.valueOf(i));
        }
    }
    
    public void randomizeIndex() {
        // Chooses from the active list, matching the list filterCountdowns indexes into; an empty
        // list leaves currentIndex unchanged.
        ArrayList<CountdownConfig> activeCountdowns = getActiveCountdowns();
        if (activeCountdowns.size() > 0)
            currentIndex = new Random().nextInt(activeCountdowns.size());
    }
    
    @Override
    public String toString() {
        // The result begins with a separator, so it reads as a fragment to append to other text.
        return ", countdownListSize=" + countdowns.size()  + ", countdownFilter=" + filter  + ", countdownCompactView=" + compactView;
    }
}
