/*
 * Holds one workout and turns it to and from a pipe-separated line, which is also how it is
 * stored. save writes that line plus category, display name, id and timestamp, and load reads them
 * back in the same keys. parse needs six parts and takes an optional seventh, while format always
 * writes seven, ending with bonus.
 */
package workout;

import java.io.Serializable;

import util.PersistentSettings;

/**
 * One workout. An entry of a category's "Values" array reads
 * name|minutes|difficulty|targets|days|amounts[|startSeconds]: targets are 5 flags (beginners,
 * sporty, overweight, seniors, families), days 7 flags (plan day d applies when days[d % 7] is
 * set), amounts 8 numbers in the order of R.array.weekScoreLabelEntries, startSeconds the video
 * start used for a quicker start (0 when left out).
 */
public class WorkoutItem extends PersistentSettings implements Serializable, Cloneable {
    public String name = "";
    public String displayName = "";
    public String category = "";
    public String id = "";
    public int minutes;
    public int difficulty;
    public int bonus;
    public long timestamp = System.currentTimeMillis();
    public boolean[] targets = new boolean[5];
    public boolean[] days = new boolean[7];
    public ChartData stats = new ChartData();

    public WorkoutItem() {
    }

    public WorkoutItem(String arrayValue, String category, String categoryName, int index) {
        this.category = category;
        this.displayName = categoryName;
        // parse must run before the id is built, because the id uses the parsed name: category
        // "yoga" and name "Sun" give "yoga/Sun".
        parse(arrayValue);
        id = category + "/" + name;
    }

    /**
     * Example: "Walk|20|1|11000|1111100|3, 0,0,1,0,0,0,2" sets minutes 20, the first two targets,
     * days 0 to 4 and bonus 0. Spaces around amounts are trimmed. A short part or a non-number
     * throws.
     */
    void parse(String value) {
        String[] parts = value.split("\\|");
        name = parts[0];
        minutes = Integer.parseInt(parts[1]);
        difficulty = Integer.parseInt(parts[2]);
        for (int i = 0; i < 5; i++) targets[i] = parts[3].charAt(i) == '1';
        for (int i = 0; i < 7; i++) days[i] = parts[4].charAt(i) == '1';
        String[] amounts = parts[5].split(",");
        for (int i = 0; i < 8; i++) stats.values[i] = Integer.parseInt(amounts[i].trim());
        bonus = parts.length > 6 ? Integer.parseInt(parts[6]) : 0;
    }

    String format() {
        StringBuilder s = new StringBuilder(name + "|" + minutes + "|" + difficulty + "|");
        for (boolean b : targets) s.append(b ? '1' : '0');
        s.append('|');
        for (boolean b : days) s.append(b ? '1' : '0');
        // The first amount follows a pipe and the rest follow commas, matching what parse splits.
        for (int i = 0; i < 8; i++) s.append(i == 0 ? '|' : ',').append(stats.values[i]);
        return s.append('|').append(bonus).toString();
    }

    public int getDifficulty() {
        return difficulty;
    }

    public boolean appliesToDay(int planDay) {
        // Plan day 9 reads days[2].
        return days[planDay % 7];
    }

    @Override
    public WorkoutItem clone() {
        try {
            WorkoutItem copy = (WorkoutItem) super.clone();
            // The arrays are copied and stats is replaced, so changing the copy leaves this item
            // as it was. The strings are shared because they cannot change.
            copy.targets = targets.clone();
            copy.days = days.clone();
            copy.stats = new ChartData();
            copy.stats.values = stats.values.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void load() {
        // The default is the current fields formatted, so a missing key parses them back
        // unchanged.
        parse(readString("value", format()));
        category = readString("category", category);
        displayName = readString("displayName", displayName);
        id = readString("id", id);
        // Kept as a string because the base class has no long helpers.
        timestamp = Long.parseLong(readString("timestamp", String.valueOf(timestamp)));
    }

    @Override
    public void save() {
        writeString("value", format());
        writeString("category", category);
        writeString("displayName", displayName);
        writeString("id", id);
        writeString("timestamp", String.valueOf(timestamp));
    }
}
