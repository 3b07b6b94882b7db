/*
 * Static view helpers: one fills a DisplayMetrics for an activity's default display, the other
 * prunes the children of a view group that match a predicate.
 */
package com.mg.usercentersdk.util.android;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class AndroidUtil {

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Removes the children that match; with recursive, also those inside the children that stay.
     */
    public static void removeChildren(ViewGroup parent, IPredicate<View> predicate, boolean recursive) {
        // Walks from the last index down, so removing a child never shifts the ones still to
        // visit; a matching group is removed whole, without descending into it.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (predicate.test(child))
                parent.removeViewAt(i);
            else if (recursive && child instanceof ViewGroup)
                removeChildren((ViewGroup) child, predicate, true);
        }
    }
}
