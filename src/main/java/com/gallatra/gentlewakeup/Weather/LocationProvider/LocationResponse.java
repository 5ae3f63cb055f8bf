/*
 * Callback that receives the location resolved by a LocationProviderBase.
 */
package com.gallatra.gentlewakeup.Weather.LocationProvider;

public interface LocationResponse {
    void locationResponse(LocationWithName loc);
}
