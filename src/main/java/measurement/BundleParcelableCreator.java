/*
 * Rebuilds a BundleParcelable by scanning the fields inside the object header and keeping only
 * field 1.
 */
package measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class BundleParcelableCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    Bundle bundle = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    while(parcel.dataPosition() < end){
      int header = SafeParcelReader.readHeader(parcel);

      // Other fields are skipped so reading stays aligned. If field 1 is absent the result wraps a
      // null bundle, and if it repeats the last one wins.
      if(SafeParcelReader.getFieldId(header) != 1){
        SafeParcelReader.skipUnknownField(parcel, header);
        continue;
      }
      bundle = SafeParcelReader.createBundle(parcel, header);
    }

    // Checks that reading stopped exactly at the object's end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new BundleParcelable(bundle);
  }

  @Override
  public final Object[] newArray(int size) {
    return new BundleParcelable[size];
  }
}
