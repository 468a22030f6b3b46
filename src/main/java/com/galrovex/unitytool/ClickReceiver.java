/*
 * Starts the app's launcher activity when the broadcast arrives, and does nothing if the package
 * has no launcher activity.
 */
package com.galrovex.unitytool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A tap on a notification posted by LocalReceiver opens the app.
 */
public class ClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // NEW_TASK is needed because a receiver's Context is not an Activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
