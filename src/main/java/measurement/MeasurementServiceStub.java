/*
 * Server side of MeasurementService. x0 receives each incoming transaction and reads its arguments
 * from the parcel according to the transaction code. It then calls the matching interface method
 * and writes the reply. Subclasses supply the behavior by implementing the MeasurementService
 * methods. The only state is the descriptor string handed to the superclass.
 */
package measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.y0_2;
import com.google.android.gms.internal.measurement.z0_2;
import com.google.android.gms.measurement.internal.dc;
import com.google.android.gms.measurement.internal.zb;

import java.util.List;

public abstract class MeasurementServiceStub
extends z0_2
implements MeasurementService {

  public MeasurementServiceStub() {
    // The interface descriptor under which these transactions are handled.
    super("com.google.android.gms.measurement.internal.IMeasurementService");
  }

  @Override
  protected final boolean x0(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
    // Parcel values carry no names, so each case must read arguments in exactly the order the
    // caller wrote them. Reordering one read shifts every later value.
    switch(code){
      default:
        return false;
      case 1: {
        com.google.android.gms.measurement.internal.d0_2 event = (com.google.android.gms.measurement.internal.d0_2) y0_2.a(parcel, com.google.android.gms.measurement.internal.d0_2.CREATOR);
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        // In every case y0_2.f is called on the request after the last argument is read and before
        // the method is dispatched.
        y0_2.f(parcel);
        this.logEvent(event, appInfo);
        // writeNoException goes into the reply before any result, since the reading side expects
        // the exception header first. A RemoteException from the method skips this and propagates
        // out of x0.
        reply.writeNoException();
        break;
      }
      case 2: {
        zb property = (zb) y0_2.a(parcel, zb.CREATOR);
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        this.setUserPropertyValue(property, appInfo);
        reply.writeNoException();
        break;
      }
      case 4: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        this.unregisterAppCallback(appInfo);
        reply.writeNoException();
        break;
      }
      case 5: {
        com.google.android.gms.measurement.internal.d0_2 event = (com.google.android.gms.measurement.internal.d0_2) y0_2.a(parcel, com.google.android.gms.measurement.internal.d0_2.CREATOR);
        String appId = parcel.readString();
        String origin = parcel.readString();
        y0_2.f(parcel);
        this.logEventWithOrigin(event, appId, origin);
        reply.writeNoException();
        break;
      }
      case 6: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        this.removeAppInstanceData(appInfo);
        reply.writeNoException();
        break;
      }
      case 7: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        // The flag follows the dc argument here.
        boolean includeAll = y0_2.h(parcel);
        y0_2.f(parcel);
        List list = this.getUserProperties(appInfo, includeAll);
        reply.writeNoException();
        // writeTypedList writes the element count and then each element, or -1 for a null list.
        reply.writeTypedList(list);
        break;
      }
      case 9: {
        com.google.android.gms.measurement.internal.d0_2 event = (com.google.android.gms.measurement.internal.d0_2) y0_2.a(parcel, com.google.android.gms.measurement.internal.d0_2.CREATOR);
        String appId = parcel.readString();
        y0_2.f(parcel);
        byte[] bytes = this.fetchEventBytes(event, appId);
        reply.writeNoException();
        reply.writeByteArray(bytes);
        break;
      }
      case 10: {
        // Code 10 carries only a long and three strings, with no dc argument.
        long time = parcel.readLong();
        String name = parcel.readString();
        String origin = parcel.readString();
        String appId = parcel.readString();
        y0_2.f(parcel);
        this.recordTimedEvent(time, name, origin, appId);
        reply.writeNoException();
        break;
      }
      case 11: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        String instanceId = this.getAppInstanceId(appInfo);
        reply.writeNoException();
        reply.writeString(instanceId);
        break;
      }
      case 12: {
        com.google.android.gms.measurement.internal.f_2 property = (com.google.android.gms.measurement.internal.f_2) y0_2.a(parcel, com.google.android.gms.measurement.internal.f_2.CREATOR);
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        this.clearConditionalUserProperty(property, appInfo);
        reply.writeNoException();
        break;
      }
      case 13: {
        com.google.android.gms.measurement.internal.f_2 property = (com.google.android.gms.measurement.internal.f_2) y0_2.a(parcel, com.google.android.gms.measurement.internal.f_2.CREATOR);
        y0_2.f(parcel);
        this.setConditionalUserProperty(property);
        reply.writeNoException();
        break;
      }
      case 14: {
        String origin = parcel.readString();
        String name = parcel.readString();
        // Here the two strings and the flag come before the dc argument, the reverse of code 7.
        boolean includeAll = y0_2.h(parcel);
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        List list = this.getUserPropertiesFiltered(origin, name, includeAll, appInfo);
        reply.writeNoException();
        reply.writeTypedList(list);
        break;
      }
      case 15: {
        String appId = parcel.readString();
        String origin = parcel.readString();
        String name = parcel.readString();
        boolean includeAll = y0_2.h(parcel);
        y0_2.f(parcel);
        List list = this.queryUserProperties(appId, origin, name, includeAll);
        reply.writeNoException();
        reply.writeTypedList(list);
        break;
      }
      case 16: {
        String origin = parcel.readString();
        String name = parcel.readString();
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        List list = this.getConditionalUserProperties(origin, name, appInfo);
        reply.writeNoException();
        reply.writeTypedList(list);
        break;
      }
      case 17: {
        String appId = parcel.readString();
        String origin = parcel.readString();
        String name = parcel.readString();
        y0_2.f(parcel);
        List list = this.getConditionalUserPropertiesByName(appId, origin, name);
        reply.writeNoException();
        reply.writeTypedList(list);
        break;
      }
      case 18: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        this.startSession(appInfo);
        reply.writeNoException();
        break;
      }
      case 19: {
        // Code 19 reads the Bundle before the dc argument, while code 24 reads them the other way
        // round.
        Bundle bundle = (Bundle) y0_2.a(parcel, Bundle.CREATOR);
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        this.setDefaultEventParameters(bundle, appInfo);
        reply.writeNoException();
        break;
      }
      case 20: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        this.resetData(appInfo);
        reply.writeNoException();
        break;
      }
      case 21: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        BundleParcelable bundleParcelable = this.getAppMetadata(appInfo);
        reply.writeNoException();
        // The metadata result goes out through y0_2.g as a single object, not as a typed list.
        y0_2.g(reply, bundleParcelable);
        break;
      }
      case 24: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        Bundle bundle = (Bundle) y0_2.a(parcel, Bundle.CREATOR);
        y0_2.f(parcel);
        List list = this.getEventParameters(appInfo, bundle);
        reply.writeNoException();
        reply.writeTypedList(list);
        break;
      }
      case 25: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        this.setMeasurementEnabled(appInfo);
        reply.writeNoException();
        break;
      }
      case 26: {
        dc appInfo = (dc) y0_2.a(parcel, dc.CREATOR);
        y0_2.f(parcel);
        // As the last case, code 26 needs no break.
        this.disconnectApp(appInfo);
        reply.writeNoException();
      }
    }

    return true;
  }
}
