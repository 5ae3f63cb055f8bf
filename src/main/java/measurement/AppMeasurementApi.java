/*
 * Declares the calls a measurement client offers: setting the user ID and default event
 * parameters, logging events, reading and clearing user properties and conditional user
 * properties, and reading app identifiers such as the instance ID, app ID and GMP app ID.
 */
package measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AppMeasurementApi {

  public abstract void setUserId(String s);

  public abstract void setDefaultEventParametersBundle(Bundle bundle);

  public abstract long getCurrentTime();

  public abstract void logEventWithParams(String s, String s1, Bundle bundle);

  public abstract List getConditionalUserPropertyList(String s, String s1);

  public abstract String getAppInstanceIdValue();

  public abstract Map getUserPropertyMap(String s, String s1, boolean flag);

  public abstract String getAppId();

  public abstract void clearConditionalUserProperty(String s, String s1, Bundle bundle);

  public abstract String getGmpAppId();

  public abstract String getCurrentScreenClass();

  public abstract int getMaxUserProperties(String s);

  public abstract void deleteUserProperty(String s);
}
