/*
 * Wraps a Bundle as a safe-parcel object that BundleParcelableCreator reads back.
 */
package measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

public final class BundleParcelable extends AbstractSafeParcelable {
  public static final Parcelable.Creator<BundleParcelable> CREATOR = new BundleParcelableCreator();
  public final Bundle bundle;

  public BundleParcelable(Bundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // The header position is kept so finishObjectHeader can close the object after the bundle is
    // written. Field id 1 must match the id the creator looks for.
    int header = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeBundle(parcel, 1, this.bundle, false);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }
}
