/*
 * Returns true when at least one activity matches the intent among default-category matches.
 */
package com.evvinia.unifypay.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class SdkUtils {
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
