/*
 * Groups three shadow classes with no methods of their own. Because they only extend Robolectric's
 * parent shadows, the framework's real TabActivity, TabHost and TabSpec code runs.
 */
package com.norlenix.android.divine;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/** Empty shadows that replace Robolectric's fake tab host with the framework's real one. */
public class RealTabHost {
    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
