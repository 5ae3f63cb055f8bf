/*
 * Routes runtime permission requests through a single pending listener. requestPermissions stores
 * the listener in a static field and asks the system. onRequestPermissionsResult takes that
 * listener, clears the field and passes it the result, so each listener fires at most once.
 * checkPermission builds on this to give a yes or no through AlarmCheckCallback, and it only asks
 * when the permission is not yet held. Because the field is static, a second request made before
 * the first answer arrives replaces the first listener.
 */
package com.gallatra.gentlewakeup.Tools.PermissionProxyPackage;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.settings2.AlarmCheckCallback;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionRequester;
import com.gallatra.gentlewakeup.Tools.PermissionProxyPackage.PermissionRequesterPackage.PermissionResultListener;
import com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase;

public class AppCompatActivityWithPermissionProxy extends AppCompatActivity implements PermissionRequester, PermissionChecker {
    /**
     * Shared by every instance of this class, and holds only the listener of the latest request.
     */
    static PermissionResultListener mPermissionResponse;

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionResultListener permissionResponse) {
        mPermissionResponse = permissionResponse;
        String permLog ="";
        // Comma-joined list used only for the log, e.g. {"A","B"} gives "A,B,".
        for(int i=0; i<permissions.length; i++){
            permLog+=permissions[i]+",";
        }
        ToolsBase.debugLogger.addLog("PermPoxy", "AppCompatActivityWithPermissionProxy " +
                " permissions:"+permLog+
                " requestCode: "+requestCode+
                " permissionResponse!=null:"+(permissionResponse!=null));
        ActivityCompat.requestPermissions(this,
                permissions,
                requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String permList="";
        String grantResultsList="";
        for(int i=0; i<permissions.length; i++){
            permList+=permissions[i]+",";
        }
        for(int i=0; i<grantResults.length; i++){
            grantResultsList+=String.valueOf(grantResults[i])+",";
        }
        ToolsBase.debugLogger.addLog("PermPoxy", "onRequestPermissionsResult permissions:"+
                permList+
                " requestCode: "+requestCode+
                " grantResults:"+grantResultsList);
        // The field is cleared before the call, so a later result with no new request finds no
        // listener. If no listener is pending, the NullPointerException from the call is caught
        // and logged instead of thrown.
        PermissionResultListener permissionResponse = mPermissionResponse;
        mPermissionResponse = null;
        try{
            permissionResponse.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (NullPointerException npe){
            ToolsBase.debugLogger.addException(npe);
        }
    }

    @Override
    public void checkPermission(final String permission, final AlarmCheckCallback decision) {
        // Before API 23 (M), permissions are granted at install, so the answer is true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(AppCompatActivityWithPermissionProxy.this, permission) != PackageManager.PERMISSION_GRANTED){
                PermissionResultListener permissionResponse = new PermissionResultListener() {
                    @Override
                    public void onRequestPermissionsResult(int permRequestCode, String[] permissions, int[] grantResults) {
                        // Only results for request code 1, the code used below, reach the
                        // decision. An empty grantResults counts as denied.
                        if (permRequestCode == 1){
                            if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                                decision.onToggled(true);
                            }
                            else{
                                decision.onToggled(false);
                            }
                        }
                    }
                };
                requestPermissions(new String[]{permission}, 1, permissionResponse);
            }
            else{
                //Permission is granted already --> just do our thing
                decision.onToggled(true);
            }
        }
        else{
            //Permission is granted already at installation --> just do our thing
            decision.onToggled(true);
        }
    }
}
