package com.zalvevan.launcher;

import java.util.ArrayList;

/**
 * A folder: its title and the shortcuts it holds.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<ShortcutInfo> contents = new ArrayList<>();
}
