package com.zalvevan.launcher;

/**
 * Interface to be implemented by callbacks to LauncherProvider changes
 */
public interface LauncherProviderChangeListener {
    /**
     * Invoked when either LauncherProvider's data changes or we are about to create a new one.
     */
    void onLauncherProviderChanged();

    /**
     * Invoked when LauncherWidgetHost's data is being reset on LauncherProvider creation.
     */
    void onAppWidgetHostReset();

    /**
     * Invoked after new colors have been generated
     */
    void onExtractedColorsChanged();
}
