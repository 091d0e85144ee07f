/*
 * Stand-in for Google Play services' availability check, a device service (README): the real check
 * needs Google-signed Play services, which the Robolectric device cannot have. Play services are
 * available exactly when the package com.google.android.gms is installed; otherwise the answer is
 * SERVICE_MISSING, which the user resolves by installing it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : errorCode == ConnectionResult.SERVICE_MISSING
                ? "SERVICE_MISSING" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }

    /** A plain dialog that asks for Play services; false for a code that it does not show. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        if (isUserResolvableError(errorCode)) {
            new AlertDialog.Builder(activity).setTitle("Google Play services")
                    .setMessage("This app needs Google Play services: " + getErrorString(errorCode))
                    .setPositiveButton(android.R.string.ok, null).setOnCancelListener(cancelListener).show();
        }
        return isUserResolvableError(errorCode);
    }
}
