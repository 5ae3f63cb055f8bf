/*
 * Binder interface of the measurement service, whose calls MeasurementServiceStub decodes from
 * incoming transactions. Every method except getUserProperties declares RemoteException. Each List
 * result is sent back with writeTypedList, so its elements must be Parcelable.
 */
package measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.dc;
import com.google.android.gms.measurement.internal.zb;

import java.util.List;

public interface MeasurementService
extends IInterface {
  /**
   * The stub calls this for code 7, passing the dc argument first and the flag second.
   */
  public List getUserProperties(dc appInfo, boolean includeAll);

  /**
   * Code 15 supplies the arguments in this same order: three strings, then the flag.
   */
  public List queryUserProperties(String appId, String origin, String name, boolean includeAll) throws RemoteException;

  public void resetData(dc appInfo) throws RemoteException;

  public List getConditionalUserProperties(String origin, String name, dc appInfo) throws RemoteException;

  public void setDefaultEventParameters(Bundle parameters, dc appInfo) throws RemoteException;

  public void disconnectApp(dc appInfo) throws RemoteException;

  public List getUserPropertiesFiltered(String origin, String name, boolean includeAll, dc appInfo) throws RemoteException;

  public void startSession(dc appInfo) throws RemoteException;

  public void logEvent(com.google.android.gms.measurement.internal.d0_2 event, dc appInfo) throws RemoteException;

  /**
   * The stub reads time first, then name, origin and appId, in this order.
   */
  public void recordTimedEvent(long time, String name, String origin, String appId) throws RemoteException;

  public void setMeasurementEnabled(dc appInfo) throws RemoteException;

  public void unregisterAppCallback(dc appInfo) throws RemoteException;

  public List getConditionalUserPropertiesByName(String appId, String origin, String name) throws RemoteException;

  /**
   * Code 5 reads appId before origin, matching this parameter order.
   */
  public void logEventWithOrigin(com.google.android.gms.measurement.internal.d0_2 event, String appId, String origin) throws RemoteException;

  public void setUserPropertyValue(zb property, dc appInfo) throws RemoteException;

  public void removeAppInstanceData(dc appInfo) throws RemoteException;

  /**
   * The stub sends the returned array back with writeByteArray, which also accepts null.
   */
  public byte[] fetchEventBytes(com.google.android.gms.measurement.internal.d0_2 event, String appId) throws RemoteException;

  public void setConditionalUserProperty(com.google.android.gms.measurement.internal.f_2 property) throws RemoteException;

  public List getEventParameters(dc appInfo, Bundle options) throws RemoteException;

  public String getAppInstanceId(dc appInfo) throws RemoteException;

  /**
   * The result is written as one object rather than as a list.
   */
  public BundleParcelable getAppMetadata(dc appInfo) throws RemoteException;

  public void clearConditionalUserProperty(com.google.android.gms.measurement.internal.f_2 property, dc appInfo) throws RemoteException;
}
