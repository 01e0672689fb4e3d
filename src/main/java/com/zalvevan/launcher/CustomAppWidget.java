package com.zalvevan.launcher;

/*
 * Any custom widget for the workspace must implement this interface so that
 * essential information can be obtained here.
 */
public interface CustomAppWidget {

    /**
     * Icon, preview image and layout are given as int resource ids.
     */
    int getWidgetLayout();

    String getLabel();

    int getIcon();

    int getPreviewImage();

    int getMinSpanX();

    int getMinSpanY();

    int getResizeMode();

    int getSpanX();

    int getSpanY();

}
