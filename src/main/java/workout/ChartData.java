package workout;

import java.io.Serializable;

/**
 * Eight score channels in the order of R.array.weekScoreLabelEntries, plus the number of active
 * days. Holds one workout's amounts or a week's sums.
 */
public class ChartData implements Serializable {
    public int[] values = new int[8];
    public int activeDays;
}
