/*
 * Single-method callback that receives the ExternalSound picked as a link.
 */
package app.settings2;

import app.sound.ExternalSound;

public interface StreamLinkListener {
    void onLinkSelected(ExternalSound sound);
}
