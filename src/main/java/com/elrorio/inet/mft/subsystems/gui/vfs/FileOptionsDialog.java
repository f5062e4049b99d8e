package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.util.Assert;

/**
 * Hands the file option buttons' events (the FileOptions and Show listeners of this package) to its
 * {@link ShowHandlers}; the two flags drive their enabling conditions.
 */
class FileOptionsDialog {

    /**
     * Read by the enabling conditions; nothing in this class changes them.
     */
    boolean thirdOptionEnabled;
    boolean fourthOptionEnabled;
    private ShowHandlers handlers;

    /**
     * Must be called before any notify method; until then handlers is null and every notify throws
     * NullPointerException.
     */
    void show(ShowHandlers handlers) {
        Assert.notNull(handlers);
        this.handlers = handlers;
    }

    /**
     * Each method below forwards to exactly one handler method, paired as written.
     */
    void notifyAdd() {
        handlers.onCreate(this);
    }

    void notifyBrowse() {
        handlers.onOpen(this);
    }

    void notifyRename() {
        handlers.onRename(this);
    }

    void notifyRemove() {
        handlers.onDelete(this);
    }

    void notifyReplace() {
        handlers.onCopy(this);
    }

    void skipButtonPressed() {
        handlers.onMove(this);
    }

    void notifySelectAll() {
        handlers.onRefresh(this);
    }
}
