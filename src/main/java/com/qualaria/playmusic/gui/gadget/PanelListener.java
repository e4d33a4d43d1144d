package com.qualaria.playmusic.gui.gadget;

/**
 * Told when a DraggablePanel changes state.
 */
public interface PanelListener {
    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();
}
