/*
 * Preference whose whole row is one Button built in code, showing the given title and passing
 * clicks straight to the given listener.
 */
package app.settings2;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class AddAlarmPreference extends Preference {
    private final String title;
    private final boolean fullWidth;
    private final View.OnClickListener listener;

    public AddAlarmPreference(Context context, String title, boolean fullWidth, View.OnClickListener listener) {
        super(context);
        this.title = title;
        this.fullWidth = fullWidth;
        this.listener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // No layout resource is inflated; a fresh LinearLayout and Button are built every time the
        // framework asks for the row view.
        LinearLayout layout = new LinearLayout(getContext());
        Button button = new Button(getContext());
        button.setText(title);
        button.setOnClickListener(listener);
        // fullWidth stretches the button across the row with MATCH_PARENT, otherwise it wraps its
        // text; the height always wraps content.
        layout.addView(button, new LinearLayout.LayoutParams(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
