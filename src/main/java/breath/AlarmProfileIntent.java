/*
 * Carries one BreathSettings through an Intent extra or a saved-state Bundle, both under the key
 * fallSettings. The read methods cast the stored Serializable back and leave breath null when the
 * key is absent.
 */
package breath;

import android.content.Intent;
import android.os.Bundle;

public class AlarmProfileIntent {

    public BreathSettings breath;

    public void writeToIntent(Intent intent) {
        intent.putExtra("fallSettings", breath);
    }

    public void readFromIntent(Intent intent) {
        breath= (BreathSettings) intent.getSerializableExtra("fallSettings");
    }

    public void writeToBundle(Bundle outState) {
        outState.putSerializable("fallSettings", breath);
    }

    public void readFromBundle(Bundle savedInstanceState) {
        breath= (BreathSettings) savedInstanceState.getSerializable("fallSettings");
    }
}
