package com.zalvevan.launcher;

/**
 * A view that accepts items dragged from a {@link DragSource}.
 */
public interface DropTarget {

    /**
     * The state of one drag, handed to the source when its drop completes.
     */
    class DragObject {
    }
}
