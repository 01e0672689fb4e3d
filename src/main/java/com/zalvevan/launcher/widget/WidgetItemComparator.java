/*
 * Orders widget items for listing: items of the current user come before those of any other user.
 * Within each group, items sort by the default locale's collation of their label, and equal labels
 * fall back to area, then height.
 */
package com.zalvevan.launcher.widget;

import android.os.UserHandle;

import com.zalvevan.launcher.model.WidgetItem;

import java.text.Collator;
import java.util.Comparator;

/**
 * {@link WidgetItem} comparison logic.
 */
public class WidgetItemComparator implements Comparator<WidgetItem> {
    private final UserHandle mMyUserHandle;
    private final Collator mCollator;

    public WidgetItemComparator() {
        mMyUserHandle = android.os.Process.myUserHandle();
        mCollator = Collator.getInstance();
    }

    @Override
    public int compare(WidgetItem a, WidgetItem b) {
        boolean aIsWorkProfile = !mMyUserHandle.equals(a.user);
        boolean bIsWorkProfile = !mMyUserHandle.equals(b.user);
        // True only when exactly one item belongs to another user; that item sorts last.
        if (aIsWorkProfile ^ bIsWorkProfile) {
            return aIsWorkProfile ? 1 : -1;
        }

        // First sort by label, so that widgets are sorted within each application.
        int c = mCollator.compare(a.label, b.label);
        if (c == 0) {
            int aSize = a.spanX * a.spanY;
            int bSize = b.spanX * b.spanY;
            // Example: equal labels with spans 4x1 and 2x2 both have area 4, so spanY decides and
            // 4x1 comes first.
            c = (aSize == bSize) ? Integer.compare(a.spanY, b.spanY)
                    : Integer.compare(aSize, bSize);
        }
        return c;
    }
}
