/*
 * Looks up string resources by name within one package. The constructor fixes that package: the
 * given name, or, when it is empty, the package owning StringIds.marker.
 */
package measurement;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import common.StringIds;
import internal.Preconditions;

public final class StringResources {
  private final Resources resources;
  private final String packageName;

  public StringResources(Context context, String packageName) {
    Preconditions.checkNotNull(context);
    this.resources = context.getResources();
    if(!TextUtils.isEmpty(packageName)){
      this.packageName = packageName;
      return;
    }
    this.packageName = getResourcePackageName2(context);

  }

  public static String getResourcePackageName2(Context context){
    try {
      // Falls back to the context's own package when the marker resource cannot be found.
      return context.getResources().getResourcePackageName(StringIds.marker);
    } catch (Resources.NotFoundException notFoundException) {
      return context.getPackageName();
    }
  }

  /**
   * Returns null when no string resource has this name, which getIdentifier signals with 0, or
   * when the id cannot be read. Otherwise it returns the string for the current configuration.
   */
  public final String getStringByName(String name) {
    int identifier = this.resources.getIdentifier(name, "string", this.packageName);
    if (identifier == 0) {
      return null;
    }

    try {
      return this.resources.getString(identifier);
    } catch (Resources.NotFoundException notFoundException) {
      return null;
    }
  }
}
