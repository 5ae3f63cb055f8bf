/*
 * Holds a values array and a labels array exactly as passed, with no copying.
 */
package app.settings2;

public class SoundCategories {
    public CharSequence[] values;
    public CharSequence[] labels;

    public SoundCategories(CharSequence[] values, CharSequence[] labels) {
        this.values = values;
        this.labels = labels;
    }
}
