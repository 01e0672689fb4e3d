/*
 * Key that pairs a package name with a UserHandle, for matching notifications or launcher items
 * per app and per user. Equality compares both fields with Objects.equals. The hash is cached in
 * update, so repeated lookups do not rehash.
 */
package com.zalvevan.launcher.util;

import android.content.ComponentName;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import com.zalvevan.launcher.ItemInfo;

import java.util.Arrays;
import java.util.Objects;

/**
 * An app (package name) of one user. Mutable, so one instance can be refilled for lookups; the
 * hash is recomputed on every update.
 */
public class PackageUserKey {

    private String mPackageName;
    private UserHandle mUser;
    /**
     * Must be refreshed whenever either field changes, which update does. A key already stored in
     * a hash map should not be updated, or the map can no longer find it.
     */
    private int mHashCode;

    public PackageUserKey(String packageName, UserHandle user) {
        update(packageName, user);
    }

    public static PackageUserKey fromNotification(StatusBarNotification sbn) {
        return new PackageUserKey(sbn.getPackageName(), sbn.getUser());
    }

    private void update(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
        // Arrays.hashCode accepts nulls: a null package and a null user give 31 * (31 * 1 + 0) + 0
        // = 961.
        mHashCode = Arrays.hashCode(new Object[] {packageName, user});
    }

    /**
     * Refills this key with the package of the item's target component and the item's user.
     * @return false, leaving the key unchanged, when the item has no target component.
     */
    public boolean updateFromItemInfo(ItemInfo info) {
        ComponentName component = info.getTargetComponent();
        if (component == null) {
            return false;
        }
        update(component.getPackageName(), info.user);
        return true;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey other = (PackageUserKey) obj;
        return Objects.equals(mPackageName, other.mPackageName)
                && Objects.equals(mUser, other.mUser);
    }
}
