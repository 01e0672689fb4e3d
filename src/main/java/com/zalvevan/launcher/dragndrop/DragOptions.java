package com.zalvevan.launcher.dragndrop;

/**
 * Options for a drag that starts from a long press.
 */
public class DragOptions {

    /** Whether the drag was started from the accessibility actions rather than by touch. */
    public boolean isAccessibleDrag = false;

    /** Decides when a pending drag really starts; null starts it at once. */
    public PreDragCondition preDragCondition = null;

    /**
     * Holds a drag back, e.g. while a popup opened by the same long press is showing.
     */
    public interface PreDragCondition {

        /** Whether the drag should start once the touch has moved this many pixels. */
        boolean shouldStartDrag(double distanceDragged);
    }
}
