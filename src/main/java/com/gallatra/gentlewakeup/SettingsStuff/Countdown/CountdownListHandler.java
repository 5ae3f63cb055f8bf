/*
 * Serializable list of countdowns with a current index, a filter mode and a compact-view flag.
 * getVisibleCountdowns drops countdowns that are hidden at the current time. getFilteredList then
 * applies the filter: "none" keeps them all, "next" keeps the nearest one and "random" keeps one
 * at random. init fills the list with seven demo countdowns. putSettings and getSettings persist
 * the list under indexed key suffixes.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatra.gentlewakeup.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class CountdownListHandler implements Serializable {
    public ArrayList<CountdownSettings> countdownList = new ArrayList<>();
    public int currentIndex;
    /**
     * Recognised values are "none", "next" and "random", and any other value makes getFilteredList
     * return an empty list.
     */
    public String countdownFilter = "none";
    public boolean countdownCompactView;

    public void applyFilter() {
        // Replaces the stored list with the filtered copy, so filtered-out countdowns are gone
        // from this object, and a later putSettings saves only what remains.
        countdownList = getFilteredList();
    }

    public ArrayList<CountdownSettings> getVisibleCountdowns() {
        ArrayList<CountdownSettings> newList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < countdownList.size(); i++) {
            CountdownSettings countdown = countdownList.get(i);
            // A countdown stays when it has at least one active memorial at the current time, or
            // when it has no visibility configured.
            if (countdown.getActiveMemorials(calendar) > 0 || !countdown.hasVisibleConfigured()) {
                newList.add(countdown);
            }
        }

        return newList;
    }

    public ArrayList<CountdownSettings> getFilteredList() {
        ArrayList<CountdownSettings> newList = new ArrayList<>();

        // Any filter other than "none" starts from an empty list.
        if (!countdownFilter.equals("none")) {
            newList = new ArrayList<>();
        } else {
            return getVisibleCountdowns();
        }

        if (countdownFilter.equals("next")) {
            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();

            // Prefers the nearest future target and falls back to the nearest past one only when
            // none lies in the future. For example, with now=1000 and targets 1500, 1200 and 800,
            // the countdown at 1200 wins with 200 left. With only past targets 800 and 600, the
            // one at 800 wins. Strict less-than keeps the first of any tie.
            int indexPositive = -1;
            int indexNegative = -1;
            long differencePositive = Long.MAX_VALUE;
            long differenceNegative = Long.MAX_VALUE;

            ArrayList<CountdownSettings> list = getVisibleCountdowns();

            //search for next positive countdown
            for (int i = 0; i < list.size(); i++) {
                CountdownSettings countdown = list.get(i);
                long timeToTarget = countdown.getTargetTimeWithRepeat(calendar).getTimeInMillis();
                long timeLeft = timeToTarget - currentTime;

                // A target exactly equal to now is not future, so the second loop picks it up as
                // past.
                if (timeToTarget > currentTime && timeLeft < differencePositive) {
                    indexPositive = i;
                    differencePositive = timeLeft;
                }
            }

            //search for next negative countdown
            if (indexPositive == -1) {

                for (int i = 0; i < list.size(); i++) {
                    CountdownSettings countdown = list.get(i);
                    long timeToTarget = countdown.getTargetTimeWithRepeat(calendar).getTimeInMillis();
                    long timeLeft = currentTime - timeToTarget;

                    if (timeToTarget <= currentTime && timeLeft < differenceNegative) {
                        indexNegative = i;
                        differenceNegative = timeLeft;
                    }
                }
            }

            //add next countdown to list
            if (indexPositive >= 0) {
                newList.add(list.get(indexPositive));
            } else if (indexNegative >= 0) {
                newList.add(list.get(indexNegative));
            }
        } else if (countdownFilter.equals("random")) {
            ArrayList<CountdownSettings> list = getVisibleCountdowns();
            // Picks one visible countdown uniformly at random, and an empty visible list gives an
            // empty result.
            Random rand = new Random();

            if (list.size() > 0) {
                int index = rand.nextInt(list.size());

                newList.add(list.get(index));
            }
        }

        return newList;
    }

    /**
     * Clears the list, resets currentIndex to 0 and adds seven demo countdowns dated relative to
     * today. Some use day offsets through setStartDate, and others use explicit repeat dates.
     */
    public void init(Context context) {
        countdownList.clear();
        currentIndex = 0;

        CountdownSettings countdown = new CountdownSettings("");
        countdown.setValuesForDemoCountdown("countdown_beach_4_1");
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DATE, 19);
        countdown.setStartDate(mCalendar);
        countdown.countdownText = context.getString(R.string.holiday_trip);
        countdownList.add(countdown);

        countdown = new CountdownSettings("");
        countdown.setValuesForDemoCountdown("countdown_cupcake_4_1");
        mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DATE, 50);
        countdown.setStartDate(mCalendar);
        countdown.countdownText = context.getString(R.string.birthday);
        countdownList.add(countdown);

        countdown = new CountdownSettings("");
        countdown.setValuesForDemoCountdown("countdown_fireworks_4_1");
        // January 1 of next year, since months are zero-based.
        countdown.repeatStartDateYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        countdown.repeatStartDateMonth = 0;
        countdown.repeatStartDateDay = 1;
        countdown.countdownText = context.getString(R.string.new_year);
        countdownList.add(countdown);

        countdown = new CountdownSettings("");
        countdown.setValuesForDemoCountdown("countdown_hands_hearts_4_1");
        // May 10, two years ago, with countdownArrowUp off like the age entry below.
        countdown.repeatStartDateYear = Calendar.getInstance().get(Calendar.YEAR) - 2;
        countdown.repeatStartDateMonth = 4;
        countdown.repeatStartDateDay = 10;
        countdown.countdownArrowUp = false;
        countdown.countdownText = context.getString(R.string.together);
        countdownList.add(countdown);

        countdown = new CountdownSettings("");
        mCalendar = Calendar.getInstance();
        // Devices whose default country is US or CA get the football style, and all others get
        // soccer.
        if (Locale.getDefault().getCountry().equalsIgnoreCase("us") || Locale.getDefault().getCountry().equalsIgnoreCase("ca")) {
            countdown.setValuesForDemoCountdown("countdown_football_4_1");
        } else {
            countdown.setValuesForDemoCountdown("countdown_soccer_4_1");
        }
        mCalendar.add(Calendar.DATE, 10);
        countdown.setStartDate(mCalendar);
        countdown.countdownText = context.getString(R.string.match);
        countdownList.add(countdown);

        countdown = new CountdownSettings("");
        countdown.setValuesForDemoCountdown("countdown_retirement_4_1");
        mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.YEAR, 35);
        countdown.repeatStartDateYear = mCalendar.get(Calendar.YEAR);
        // August 31, 35 years from now.
        countdown.repeatStartDateMonth = 7;
        countdown.repeatStartDateDay = 31;
        countdown.countdownText = context.getString(R.string.retirement);
        countdownList.add(countdown);

        countdown = new CountdownSettings("");
        countdown.setValuesForDemoCountdown("countdown_hourglass_4_1");
        mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.YEAR, -30);
        countdown.repeatStartDateYear = mCalendar.get(Calendar.YEAR);
        // With zero-based months, 11 is December.
        countdown.repeatStartDateMonth = 11;
        countdown.repeatStartDateDay = 19;
        countdown.countdownArrowUp = false;
        countdown.countdownText = context.getString(R.string.my_age);
        countdownList.add(countdown);
    }

    public void putSettings(SharedPreferences.Editor editor) {
        // Entry i is stored under the suffix "countdownListIndex" + i, for example
        // "countdownListIndex3". After the list shrinks, keys beyond the new size stay in
        // preferences but are not read, because getSettings loops only up to countdownListSize.
        String countdownPostFix = "countdownListIndex";

        editor.putInt("countdownListSize", countdownList.size());
        // This key marks that a list was saved at some point, and getSettings loads the list only
        // when it is present.
        editor.putString("countdownListName", "countdownList");
        editor.putInt("countdownListCurrentIndex", currentIndex);
        editor.putString("countdownFilter", countdownFilter);
        editor.putBoolean("countdownCompactView", countdownCompactView);
        for (int i = 0; i < countdownList.size(); i++) {
            countdownList.get(i).putSettings(editor, countdownPostFix + String.valueOf(i));
        }
    }

    public void getSettings(SharedPreferences settings) {
        String countdownPostFix = "countdownListIndex";

        // The compact-view flag is read even when no list has been saved.
        countdownCompactView = settings.getBoolean("countdownCompactView", countdownCompactView);

        // Without the marker, the list, the index and the filter keep their current values, for
        // example those set by init.
        if (settings.getString("countdownListName", null) != null) {
            countdownList.clear();
            int size = settings.getInt("countdownListSize", 0);
            // currentIndex is read without being checked against the loaded size.
            currentIndex = settings.getInt("countdownListCurrentIndex", 0);
            countdownFilter = settings.getString("countdownFilter", countdownFilter);
            for (int i = 0; i < size; i++) {
                CountdownSettings countdown = new CountdownSettings("");
                countdown.getSettings(settings, countdownPostFix + String.valueOf(i));
                countdownList.add(countdown);
            }
        }
    }

    @Override
    public String toString() {
        return ", countdownListSize=" + countdownList.size() +
                ", countdownFilter=" + countdownFilter +
                ", countdownCompactView=" + countdownCompactView;
    }
}
