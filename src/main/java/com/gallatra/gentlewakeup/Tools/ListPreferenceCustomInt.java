/*
 * List preference whose picker gets one extra last entry that opens a second dialog for typing a
 * number. onPrepareDialogBuilder appends that entry. Picking a listed item stores its value at
 * once, while picking the extra entry opens showCustomDialog, whose OK button stores the typed
 * text. When the stored value matches no entry and no explicit summary exists, the summary shows
 * the raw value followed by a unit, minutes by default.
 */
package com.gallatra.gentlewakeup.Tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gallatra.gentlewakeup.R;

public class ListPreferenceCustomInt extends ListPreference {
    String unit="";
    public boolean numericInput;
    public ListPreferenceCustomInt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUnit(context.getString(R.string.min));
    }

    private void submitValue(EditText t, DialogInterface dialog, int which) {
        String editTextInput = t.getText().toString();
        // The text is stored before the change listener is called, whatever the listener returns.
        setValue(editTextInput);
        dialog.dismiss();
        callChangeListener(editTextInput);
    }
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showCustomDialog() {
        Context c = getContext();
        EditText editText = new EditText(c);
        // When numericInput is true, a leading minus sign can be typed; otherwise only digits can.
        editText.setInputType(numericInput ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER);
        AlertDialog alertDialog = new AlertDialog.Builder(this.getContext())
                                    .setTitle(c.getString(R.string.enter_number)+" "+unit)
                                    .setView(editText)
                                    .setPositiveButton(R.string.ok, (dialog, which) -> submitValue(editText, dialog, which))
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which))
                                    .show();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                // OK stays enabled only while the field holds text, so an empty string is never
                // submitted.
                alertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(!input.isEmpty());
            }
        });
        // getButton returns the button only after show(), which is why this runs after the builder
        // chain. The field starts empty, so OK starts disabled.
        alertDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(false);

    }

    @Override
    public CharSequence getSummary() {
        // getEntry is null when the stored value matches no entry value, such as a typed number.
        if (getValue() != null && getEntry() == null && super.getSummary() == null) {
            return formatValue();
        } else {
            return super.getSummary();
        }
    }
    public String formatValue() {
        return getValue()+" "+unit;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = getEntries();
        CharSequence[] values = getEntryValues();
        // The entry values must be at least as long as the entries, or arraycopy throws.
        int count = entries.length;
        CharSequence[] entries2 = new CharSequence[count+1];
        CharSequence[] values2 = new CharSequence[count+1];
        System.arraycopy(entries, 0, entries2, 0, count);
        System.arraycopy(values, 0, values2, 0, count);

        entries2[entries2.length - 1] = getContext().getString(R.string.enter_number);
        // The extra item's value is "-1", but clicking that item opens the custom dialog and never
        // stores this value.
        values2[values2.length - 1] = String.valueOf(-1);

        builder.setItems(entries2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int item) {
                if (item == entries2.length - 1) {
                    showCustomDialog();
                } else {
                    // With three entries, items 0 to 2 store their value here, and item 3 is the
                    // typed-number entry.
                    setValue(values2[item].toString());
                    dlg.dismiss();
                    callChangeListener(values2[item].toString());
                }
            }
        });
    }

    public void setUnit(String un) {
        unit=un;
    }
}
