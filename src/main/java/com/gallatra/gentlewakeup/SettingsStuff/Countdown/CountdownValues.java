/*
 * Serializable holder for a next trigger time and a time span broken into years, months, weeks,
 * days, hours, minutes and seconds.
 */
package com.gallatra.gentlewakeup.SettingsStuff.Countdown;

import java.io.Serializable;

public class CountdownValues implements Serializable {

    public long nextTriggerTime;
    public long years;
    public long months;
    public long weeks;
    public long days;
    public long hours;
    public long minutes;
    public long seconds;
}
