/*
 * Preference edited in a dialog with a 0 to 10000 seek bar that stores a float. The stored value
 * is normalized to 0..1 against minValue and maxValue, while the percentage label, the listener
 * and the change listener work with the mapped value that toRange returns. While the dialog is
 * open, progress lives in a field, and it is saved only on a positive close that the change
 * listener accepts. Summaries read from the XML summary array are picked by the part of the range
 * the value falls into.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallatra.gentlewakeup.R;

import app.settings2.SliderListener;

public class SliderPreference extends DialogPreference {

    /**
     * Normalized position in 0..1, not the mapped value.
     */
    protected float value;
    protected int progress;
    protected CharSequence[] summaries;
    public SliderListener listener=null;
    public View dialogView=null;
    SeekBar seekBar;
    TextView percentageView;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }
    float minValue=0;
    float maxValue=1;
    private void readAttributes(Context context, AttributeSet attrs) {
        setDialogLayoutResource(R.layout.slider_preference_dialog);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.summary});
        try {
            setSummaries(a.getTextArray(0));
        } catch (Exception e) {

        }
        a.recycle();
    }
    /**
     * Maps a 0..1 position into the range; with minValue 0.2 and maxValue 1, a position of 0.5
     * gives 0.6.
     */
    float toRange(float v) {
        return minValue + v*(maxValue-minValue);
    }

    @Override
    public CharSequence getSummary() {
        if (summaries != null && summaries.length > 0) {
            // With four summaries, value 0.6 picks index 2, and value 1.0 gives 4, which is
            // clamped to the last index, 3.
            int i = (int) (value*summaries.length);
            i = Math.min(i, summaries.length-1);
            return summaries[i];
        } else {
            return super.getSummary();
        }
    }
    public void setMinValue(float f) {
        minValue=f;
    }
    public void setSummaries(CharSequence[] summaries) {
        this.summaries = summaries;
    }

    public void setCurrentValue(float value) {
        // The argument is a mapped value; it is normalized and clamped to 0..1 before being saved
        // and compared. notifyChanged runs only when the value differs, so the summary refreshes
        // only on real changes.
        value = Math.max(0, Math.min(normalize(value), 1));

        if (shouldPersist()) {
            persistFloat(value);
        }

        if (value != this.value) {
            this.value = value;
            notifyChanged();
        }
    }

    void updatePercentageText() {
        float r = (float) progress / 10000f;
        // Shows the mapped value as a whole percentage; progress 5000 with a 0..1 range shows "50
        // %".
        percentageView.setText(String.format("%.0f %%", 100f*toRange(r)));
    }

    float normalize(float v) {
        return (v-minValue)/(maxValue-minValue);
    }

    @Override
    protected View onCreateDialogView() {
        // Progress is recomputed from the stored value each time the dialog opens, so drags from a
        // cancelled dialog do not carry over.
        progress = (int) (value*10000f);
        dialogView =super.onCreateDialogView();
        percentageView = dialogView.findViewById(R.id.percentage);
        seekBar = dialogView.findViewById(R.id.slider_preference_seekbar);
        seekBar.setMax(10000);
        seekBar.setProgress(progress);
        updatePercentageText();

        // Show the current progress in the progress text view as the user
        // drags the SeekBar thumb.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update progress; changes made in code are ignored.
                if(fromUser) {
                    SliderPreference.this.progress = progress;
                    updatePercentageText();
                    if (listener!=null) listener.onSliderChanged(seekBar, toRange((float) SliderPreference.this.progress/10000f), fromUser, dialogView);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return dialogView;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        float r = (float) progress / 10000f;
        // The mapped value goes to the change listener and to setCurrentValue, which normalizes it
        // again before saving.
        if (positiveResult && callChangeListener(toRange(r))) {
            setCurrentValue(toRange(r));
        }
        if (!positiveResult) {
            if (listener!=null) listener.onSliderCanceled();
        }

        super.onDialogClosed(positiveResult);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getFloat(index, 0f);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setCurrentValue(restoreValue ? getPersistedFloat(value) : (Float) defaultValue);
    }


    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // An explicit summary clears the summaries array, so getSummary falls back to that
        // summary.
        summaries = null;
    }

    @Override
    public void setSummary(int summaryResId) {
        try {
            setSummary(getContext().getResources().getString(summaryResId));
        } catch (Exception e) {
            super.setSummary(summaryResId);
        }
    }
}
