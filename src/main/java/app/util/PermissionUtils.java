/*
 * Android API-level checks, plus a helper that requests runtime permissions only when some are
 * missing.
 */
package app.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean isMarshmallowOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isPieOrLater() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true without checking.
     * Otherwise it stops at the first missing permission, shows reason once, requests the whole
     * array and returns false; the answer then arrives in onRequestPermissionsResult with
     * requestId. Example: CAMERA granted and RECORD_AUDIO denied gives one toast, a request for
     * both, and false.
     */
    public static boolean requestPermissionsIfNeeded(AppCompatActivity activity, String[] permissions, int requestId, String reason) {
        boolean hasPermissions = true;

        if (isMarshmallowOrLater()) {
            for (String permission : permissions) {
                hasPermissions = (ContextCompat.checkSelfPermission(activity, permission) ==
                        PackageManager.PERMISSION_GRANTED);
                if (!hasPermissions) {
                    if (reason != null && reason.length() > 0)
                        Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();

                    break;
                }
            }

            if (!hasPermissions)
                ActivityCompat.requestPermissions(activity, permissions, requestId);
        }

        return hasPermissions;
    }
}
