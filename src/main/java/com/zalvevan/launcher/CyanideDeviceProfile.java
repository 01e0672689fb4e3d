/*
 * Holds a top workspace padding value and, when preferences update, has the launcher's device
 * profile recompute its icon sizes.
 */
package com.zalvevan.launcher;

public class CyanideDeviceProfile {
    public int workspacePaddingTop;

    public CyanideDeviceProfile(CyanideLauncher cyanideLauncher) {
    }

    public void updateFromPreferences() {
        CyanideLauncher.getInstance().getDeviceProfile().updateIconSizes();
    }
}
