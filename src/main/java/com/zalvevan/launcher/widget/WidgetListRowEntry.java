package com.zalvevan.launcher.widget;

import com.zalvevan.launcher.model.PackageItemInfo;
import com.zalvevan.launcher.model.WidgetItem;

import java.util.ArrayList;

/**
 * One row of the widget list, holding a package and its widgets. Only titleSectionName can be
 * reassigned after construction.
 */
public class WidgetListRowEntry {
    /**
     * The package information used across every widget list children.
     */
    public final PackageItemInfo pkgItem;

    /**
     * The title of the section.
     */
    public String titleSectionName;

    /**
     * The widgets.
     */
    public final ArrayList<WidgetItem> widgets;

    public WidgetListRowEntry(PackageItemInfo pkg, ArrayList<WidgetItem> widgets) {
        this.pkgItem = pkg;
        this.widgets = widgets;
    }

    @Override
    public String toString() {
        return pkgItem.packageName + ":" + widgets.size();
    }
}
