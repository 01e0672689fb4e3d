/*
 * An immutable holder for the package name of one widget list row.
 */
package com.zalvevan.launcher.model;

/**
 * The app package whose widgets a widget list row holds.
 */
public class PackageItemInfo {
    public final String packageName;

    public PackageItemInfo(String packageName) {
        this.packageName = packageName;
    }
}
