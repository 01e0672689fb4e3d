package com.zalvevan.launcher;

import android.view.View;

/**
 * An interface to be implemented by all {@link DragSource}'s for supporting.
 * externalDrag operations.
 */
public interface DragSource {
    /**
     * Called when we need to know the drawing scale factor for the icon being dragged
     */
    float getIntrinsicIconScaleFactor();

    /**
     * Called by DragController when drop is completed, allowing DragSource to do any last minute
     * cleanup.
     */
    void onDropCompleted(
            final View target, final DropTarget.DragObject d, final boolean success,
            final boolean isFlingToDeleteInProgress);

    /**
     * Returns whether dropping an item onto {@link DeleteDropTarget} should be allowed.
     */
    boolean supportsDeleteDropTarget();

    /**
     * Returns whether dropping an item onto the app info target should be allowed.
     */
    boolean supportsAppInfoDropTarget();
}
