/*
 * Switches the CardLayout of a ResourceTypePanel's cards container to the card named by the item's
 * string form, so card names must match those item strings.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CardSwitchListener implements ItemListener {

	final ResourceTypePanel panel;

	CardSwitchListener(ResourceTypePanel panel) {
		this.panel = panel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		CardLayout l = (CardLayout) panel.cards.getLayout();
		l.show(panel.cards, e.getItem().toString());
	}

}
