/*
 * Declares one callback with no arguments and no result, onPromotionAgreed, for implementers to
 * fill in.
 */
package com.gallatra.gentlewakeup.Tools;

public interface PromotionListener {
    public void onPromotionAgreed();
}
