/*
 * A JPanel that carries a non-null EventContext, which subclasses and callers reach through
 * getContext. The three shorter constructors fill in FlowLayout or double buffering as needed and
 * all pass to the four-argument one.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class ContextPanel extends JPanel {
    protected final EventContext context;
    public static int breakAfterFirst = 0;

    public ContextPanel(EventContext context) {
        this(new FlowLayout(), true,  context);
    }

    public ContextPanel(boolean isDoubleBuffered, EventContext context) {
        this(new FlowLayout(), isDoubleBuffered,  context);
    }

    public ContextPanel(LayoutManager layoutManager, EventContext context) {
        this(layoutManager, true,  context);
    }

    public ContextPanel(LayoutManager layoutManager, boolean isDoubleBuffered, EventContext context) {

        super(layoutManager, isDoubleBuffered);

        // The context is checked here, so every constructor path rejects a null context.
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    /**
     * Always returns null at this level.
     */
    public String getInfo() {
        return null;
    }

}
