package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the card named by the selected item (its toString()) of a combo box or list.
 */
public class CardLayoutController implements ItemListener {

    private final Container cards;

    /**
     * @param cards container laid out by a {@link CardLayout}.
     */
    public CardLayoutController(Container cards) {
        Assert.notNull(cards);
        this.cards = cards;
    }

    /**
     * Throws ClassCastException if the container's layout is not a CardLayout.
     */
    public void itemStateChanged(ItemEvent e) {
        // Both a DESELECTED event for the old item and a SELECTED one for the new item arrive.
        // Only the new item names the card to show.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            ((CardLayout) cards.getLayout()).show(cards, String.valueOf(e.getItem()));
        }
    }
}
