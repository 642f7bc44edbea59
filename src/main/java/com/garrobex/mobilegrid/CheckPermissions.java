/*
 * Works out which runtime permissions the app needs for the running Android version and walks the
 * user through granting them. The constructor builds one ordered list of entries, each pairing a
 * permission with a user-facing explanation, and checkListOfPermissions asks for every missing one
 * in a single batch. Results passed into onRequestPermissionsResult drive the next step. That step
 * either reports completion through iCheckPermission, asks again for one missing permission at a
 * time with a rationale snackbar, or, once every entry has shown its rationale, offers a snackbar
 * that opens the app's settings page. Static helpers answer single-permission checks without an
 * instance.
 */
package com.garrobex.mobilegrid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class CheckPermissions {
    /**
     * Request code used when opening the system settings page for this app.
     */
    final static int PERMISSION_REQUEST_CODE = 1571;
    /**
     * Request code for the batch request; onRequestPermissionsResult handles it apart from the
     * per-permission codes.
     */
    private static final int REQUEST_ALL_PERMISSION = 751;
    public final String messageWritePermission = "Storage permission is necessary to write grids databases and the log file, and for keep the history of connected devices after re-install app";
    public final String messageLocationPermission = "Location permission is necessary for searching BLE devices";
    public final String messageCameraPermission = "This app needs permission to use The phone Camera in order to activate the Barcode/QR Scanner";
    public final String messagePhoneStatePermission = "The permission 'manage phone calls' is necessary to get a device ID.\nWhen log uploaded, this app uses device ID to identify the log.";
    public final String messageBluetoothScanPermission = "BLUETOOTH_SCAN permission is necessary for look for Bluetooth devices";
    public final String messageBluetoothConnectPermission = "BLUETOOTH_CONNECT permission is necessary for communicate with already-paired Bluetooth devices";
    public final String messageReadPermission = "Storage permission is needed to read saved on SD card settings files";

    private Context mContext;
    private Activity activity;
    private View snack_wiev;
    /**
     * Callback told once every permission in mPERMISSIONS is granted.
     */
    iCheckPermission mInterface;
    /**
     * Number of entries in massPermiss and mPERMISSIONS: 3 from Android 12 (S) on, 4 before; every
     * loop over the entries is bounded by it.
     */
    int CNT_PERMISS = 3;
    /**
     * Entries in request order; each carries a counter raised whenever its rationale snackbar is
     * shown.
     */
    TPermission[] massPermiss;
    /**
     * Plain permission names copied from massPermiss in the same order, used for the all-at-once
     * checks.
     */
    String[] mPERMISSIONS;
    /**
     * Fixed list that does not depend on the SDK level; the per-instance lists are built in the
     * constructor instead.
     */
    public static String[] premissions  = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_PHONE_STATE
    };

    public interface iCheckPermission{
        void endCheckPermissions();
    }

    boolean bAndroid12 = false;

    /**
     * Same permission sets the constructor builds, available without an instance: Android 12 and
     * later replace storage and location with the two Bluetooth permissions.
     */
    public static String[] getListOfPermissions(Context cnt){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT};
        return new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.ACCESS_FINE_LOCATION};
    }
    /**
     * Returns true only if nothing is missing. Otherwise it asks for just the missing ones under
     * REQUEST_ALL_PERMISSION and returns false, leaving the next step to
     * onRequestPermissionsResult.
     */
    public boolean checkListOfPermissions(){
        boolean bRet=true;
        bRet = hasPermissions(mContext, mPERMISSIONS);
        if(!bRet){
            String[] neededPermiss = needPermissions(mContext, mPERMISSIONS);
            if(neededPermiss!=null)
                ActivityCompat.requestPermissions(activity, neededPermiss, REQUEST_ALL_PERMISSION);
        }
        return bRet;
    }

    public CheckPermissions(Context context, View snack_wiev, iCheckPermission interf){
        mContext = context;
        // The context must be an Activity, since permission requests and settings launches go
        // through it; any other context fails this cast.
        activity = (Activity)mContext;
        this.snack_wiev = snack_wiev;
        mInterface = interf;
        int countPermiss = 0;

        // The Android 12 split decides both the list size and its contents.
        bAndroid12 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

        if(bAndroid12)
            CNT_PERMISS = 3;
        else
            CNT_PERMISS = 4;
        massPermiss = new TPermission[CNT_PERMISS];

        // Camera comes first on every version; each entry is numbered by its position, starting at
        // 1.
        massPermiss[countPermiss++] = new TPermission(1, android.Manifest.permission.CAMERA, messageCameraPermission);

        if(!bAndroid12)
        {
            massPermiss[countPermiss++] = new TPermission(2, android.Manifest.permission.READ_EXTERNAL_STORAGE, messageReadPermission);
            massPermiss[countPermiss++] = new TPermission(3, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, messageWritePermission);
            massPermiss[countPermiss++] = new TPermission(4, android.Manifest.permission.ACCESS_FINE_LOCATION, messageLocationPermission);
        }
        else{
            massPermiss[countPermiss++] = new TPermission(2, android.Manifest.permission.BLUETOOTH_SCAN, messageBluetoothScanPermission);
            massPermiss[countPermiss++] = new TPermission(3, android.Manifest.permission.BLUETOOTH_CONNECT, messageBluetoothConnectPermission);
        }

        mPERMISSIONS = new String[CNT_PERMISS];
        for(int i=0; i<CNT_PERMISS; i++){
            mPERMISSIONS[i] = massPermiss[i].mPermission;
        }
    }

    /**
     * Returns false at the first permission not granted. A null context, a null array or an empty
     * array all count as granted.
     */
    public static boolean hasPermissions(@Nullable Context context, @Size(min = 1) @NonNull String... permissions) {
        if (context != null && permissions != null) {
            for(String permission : permissions) {
                if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isHasAllPermissions(@Nullable Context context, @Size(min = 1) @NonNull String[] stringA) {
        return hasPermissions(context, stringA);
    }
    public static boolean hasPermissions(@Nullable Context context, @Size(min = 1) @NonNull String permission) {
        return hasPermissions(context, new String[]{permission});
    }
    public static boolean hasLocationPermissions(@Nullable Context context) {
        return hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
    public static boolean hasWriteExternalStorePermissions(@Nullable Context context) {
        return hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadPhoneStatePermissions(@Nullable Context context) {
        return hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasCameraPermissions(@Nullable Context context) {
        return hasPermissions(context, Manifest.permission.CAMERA);
    }

    /**
     * Before Android 12, Bluetooth scanning is gated by fine location instead of BLUETOOTH_SCAN.
     */
    public static boolean hasBluetoothPermissions(@Nullable Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return hasPermissions(context, Manifest.permission.BLUETOOTH_SCAN);
        return hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
    /**
     * These two report true before Android 12, where BLUETOOTH_CONNECT and BLUETOOTH_SCAN are not
     * runtime permissions.
     */
    public static boolean hasBluetoothConnectPermissions(@Nullable Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return hasPermissions(context, Manifest.permission.BLUETOOTH_CONNECT);
        return true;
    }
    public static boolean hasBluetoothScanPermissions(@Nullable Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return hasPermissions(context, Manifest.permission.BLUETOOTH_SCAN);
        return true;
    }


    /**
     * Filters the given names down to those not yet granted. It returns null rather than an empty
     * array when none are missing or the context is null, and its caller checks for that.
     */
    private String[] needPermissions(@Nullable Context context, @Size(min = 1) @NonNull String... permissions) {
        ArrayList<String> result = new ArrayList();
        if (context != null && permissions != null) {
            String[] permissionList = permissions;
            int count = permissions.length;

            for(int index = 0; index < count; ++index) {
                String permission = permissionList[index];
                if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    result.add(permission);
                }
            }
        }
        if(result!=null && result.size()>0){
            String[] results = new String[result.size()];
            results = result.toArray(results);
            return results;
        }
        return null;
    }
    private void requestPerms(String[] perms, int iREQUEST_CODE) {
        activity.requestPermissions(perms, iREQUEST_CODE);
    }

    private void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + mContext.getPackageName())
        );
        activity.startActivityForResult(appSettingsIntent, PERMISSION_REQUEST_CODE);
    }

    /**
     * The counter is raised only on the rationale path, so a permission requested directly,
     * without a rationale, keeps a count of zero.
     */
    private void requestWithRationale(TPermission permiss) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity, permiss.mPermission)){
            // Provide an additional rationale to the user. This would happen if the user
            // denied the permission previously
            permiss.iCntRequests++;
            Snackbar snackbar = Snackbar
                    .make(snack_wiev, permiss.sMessage, Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPerms(new String[]{permiss.mPermission}, permiss.iREQUEST_CODE);
                                }
                            });
            // The snackbar text would otherwise be cut short, so the line limit is raised to fit
            // the longer explanations.
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setMaxLines(5);
            snackbar.show();
        }
        else{
            // Request the permission. The result will be received in
            // onRequestPermissionResult().
            requestPerms(new String[]{permiss.mPermission}, permiss.iREQUEST_CODE);
        }
    }

    /**
     * Final step once every entry has shown its rationale: the action opens this app's system
     * details page, where the user grants the remaining permissions by hand.
     */
    private void showNoPermissionSnackbar(String sMesPermiss) {
        Snackbar snackbar = Snackbar
                .make(snack_wiev, sMesPermiss, Snackbar.LENGTH_INDEFINITE)
                .setAction("SETTINGS", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openApplicationSettings();

                        Toast.makeText(activity.getApplicationContext(), "Please open Permissions and grant permissions",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(20);
        snackbar.show();

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result is first checked against the full list, so completion is reported whichever
        // request code arrived.
        if(hasPermissions(mContext, mPERMISSIONS))
        {
            mInterface.endCheckPermissions();
            return;
        }
        // Counts entries whose rationale was already shown; when that is all of them, no more
        // dialogs are raised and the settings snackbar lists what is still missing.
        int cntEmptyRequests = 0;
        for ( int i=0; i<CNT_PERMISS; i++){
            if(massPermiss[i].iCntRequests>0)
                cntEmptyRequests++;
        }

        if(cntEmptyRequests==CNT_PERMISS){//получен результат на все запросы
            showNoPermissionSnackbar(getRestPermissions());
            return;
        }

        // After the batch dialog, the first missing entry in list order is asked for again on its
        // own, with a rationale if the system advises one.
        if(requestCode == REQUEST_ALL_PERMISSION){
            for ( int i=0; i<CNT_PERMISS; i++){
                TPermission tPermiss = massPermiss[i];
                if(!hasPermissions(mContext, new String[]{tPermiss.mPermission})){
                    requestWithRationale(tPermiss);
                    return;
                }
            }
        }

        // After a single-permission result, the search moves to the entries after the one whose
        // code matched, skipping any that already showed a rationale; if none remains, the
        // settings snackbar is shown. For example, with camera granted and BLUETOOTH_CONNECT
        // missing and not yet counted, a result carrying BLUETOOTH_SCAN's code leads to a request
        // for BLUETOOTH_CONNECT.
        for ( int i=0; i<CNT_PERMISS; i++){
            int codePermis = massPermiss[i].iREQUEST_CODE;
            if(requestCode==codePermis){
                for ( int j=i+1; j<CNT_PERMISS; j++){
                    TPermission tPermiss = massPermiss[j];
                    if(!hasPermissions(mContext, new String[]{tPermiss.mPermission})){
                        if(tPermiss.iCntRequests>0)
                            continue;
                        requestWithRationale(tPermiss);
                        return;
                    }
                }
                showNoPermissionSnackbar(getRestPermissions());
            }
        }
    }

    /**
     * Builds a numbered list of explanations for the permissions still missing. For example, with
     * camera and BLUETOOTH_CONNECT missing it gives the heading, then "1) " plus the camera
     * message and "2) " plus the connect message, each on a new line.
     */
    private String getRestPermissions() {
        String sString = "We need such permissions:";
        int count=0;
        for ( int i=0; i<CNT_PERMISS; i++){
            TPermission tPermiss = massPermiss[i];
            if(!hasPermissions(mContext, new String[]{tPermiss.mPermission}))
                sString += String.format("\n%d) %s", ++count, tPermiss.sMessage);
        }
        return sString;
    }
}
