package com.fenbenia.util;

/**
 * Implemented on every menu by AbstractContainerMenuMixin: whether the client shows the backpack
 * panel for this menu.
 */
public interface IBackpackPanelMenu {
    boolean fenbenia$isBackpackPanelOpen();

    void fenbenia$setBackpackPanelOpen(boolean isOpen);
}
