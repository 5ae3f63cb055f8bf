/*
 * Gives activities a way to pass each runtime permission request a callback that receives the
 * answer. requestPermissions stores the callback in a static field, logs the request and asks the
 * system through ActivityCompat. onRequestPermissionsResult then logs the answer and hands it to
 * that stored callback. One callback is held at a time, so a newer request replaces the earlier
 * one.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxy;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.gallatra.gentlewakeup.Tools.Tools;

public class AppCompatActivityWithPermissionProxy extends AppCompatActivity implements PermissionRequester{

  /**
   * Static, so one callback is shared by every instance of this class and its subclasses.
   */
  static PermissionResponse mPermissionResponse;

  @Override
  public void requestPermissions(String[] permissions, int requestCode, PermissionResponse permissionResponse) {

    // Stored before the system request so it is already in place when the result comes back.
    mPermissionResponse = permissionResponse;

    String permissionsStr ="";
    // Builds a comma-separated list with a trailing comma, e.g. {"A","B"} gives "A,B,".
    for(int i=0; i<permissions.length; ++i) {
      permissionsStr +=permissions[i]+",";
    }

    Tools.debugLogger.addLog(this,"PermPoxy","AppCompatActivityWithPermissionProxy "+" permissions:"+permissionsStr+" requestCode: "+ requestCode+" permissionResponse!=null:"+String.valueOf(permissionResponse!=null));
    ActivityCompat.requestPermissions(this, permissions,requestCode);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    // The inherited handling still runs before the callback is called.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    String permissionsStr ="";
    for(int i=0; i<permissions.length; ++i) {
      permissionsStr +=permissions[i]+",";
    }
    String grantResultsStr ="";
    for(int i=0; i<grantResults.length; ++i) {
      grantResultsStr += String.valueOf(grantResults[i])+",";
    }
    Tools.debugLogger.addLog(this,"PermPoxy","onRequestPermissionsResult"+" permissions:"+permissionsStr+" requestCode: "+ requestCode+" grantResults:"+grantResultsStr);
    // Skipped if no request set a callback, or if the one passed was null.
    if (mPermissionResponse != null) {
      // The callback is never cleared, so it gets the requestCode to tell which request is being
      // answered.
      mPermissionResponse.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
  }

}
