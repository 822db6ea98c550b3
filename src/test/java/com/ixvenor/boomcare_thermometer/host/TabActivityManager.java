package com.ixvenor.boomcare_thermometer.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side: starts an intent tab's activity the way Robolectric starts activities and hands its
 * window to the TabHost, which shows the window's view as the tab's content.
 */
@Implements(LocalActivityManager.class)
public class TabActivityManager {

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Runs the lifecycle through resume with no saved state, so the window holds its content
        // view. The id is not used, so each call builds a new activity.
        return Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get().getWindow();
    }
}
