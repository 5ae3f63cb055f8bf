/*
 * Reads a d0_2 from a parcel. It walks the fields inside the object header, fills the event name,
 * c0_2 parameters, origin and timecode by field id, then passes all four to the d0_2 constructor.
 */
package measurement;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class EventCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String currentEvent = null;
    com.google.android.gms.measurement.internal.c0_2 eventParams = null;
    String origin = null;
    // A field missing from the parcel leaves its value null, or 0 for timecode.
    long timecode = 0L;
    while(parcel.dataPosition() < end){
      int header = SafeParcelReader.readHeader(parcel);

      // Only ids 2 to 5 are read, and this object has no field 1. Any other id is skipped, which
      // keeps later fields aligned, and a repeated id overwrites the earlier value.
      switch(SafeParcelReader.getFieldId(header)){
        case 2:
          currentEvent = SafeParcelReader.createString(parcel, header);
          break;
        case 3:
          eventParams = (com.google.android.gms.measurement.internal.c0_2) SafeParcelReader.createParcelable(parcel, header,
              com.google.android.gms.measurement.internal.c0_2.CREATOR);
          break;
        case 4:
          origin = SafeParcelReader.createString(parcel, header);
          break;
        case 5:
          timecode = SafeParcelReader.readLong(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }

    // Fails if reading did not stop exactly at the object's end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new com.google.android.gms.measurement.internal.d0_2(currentEvent, eventParams, origin, timecode);

  }

  @Override
  public final Object[] newArray(int size) {
    return new com.google.android.gms.measurement.internal.d0_2[size];
  }
}
