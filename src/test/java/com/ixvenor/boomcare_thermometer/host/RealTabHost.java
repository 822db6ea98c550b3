package com.ixvenor.boomcare_thermometer.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host side: replaces Robolectric's own TabHost shadow with one that implements nothing, so the
 * real TabHost adds its indicators and starts its tabs' content.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
