/*
 * Serializable plain holder with eight public long fields, named from years down to milliseconds.
 */
package app.countdown;

import java.io.Serializable;

public class TimeParts implements Serializable {
		public long years;
		public long months;
		public long weeks;
		public long days;
		public long hours;
		public long minutes;
		public long seconds;
		public long milliseconds;
}
