/*
 * Keeps the allow-error checkbox consistent with the chosen event class: when TriggerErrorEvent is
 * selected the box is disabled and forced unchecked, and for any other class it is enabled with
 * its previous state kept.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.workflow.TriggerErrorEvent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ErrorEventToggleListener implements ItemListener {
	final TriggerDetailsStep step;

	ErrorEventToggleListener(TriggerDetailsStep step) {
		this.step = step;
	}

	public void itemStateChanged(ItemEvent event) {
		boolean notErrorEvent = !step.eventClassCombo.getSelectedItem().equals(TriggerErrorEvent.class);
		step.allowErrorCheckBox.setEnabled(notErrorEvent);
		boolean selected = step.allowErrorCheckBox.isSelected();
		step.allowErrorCheckBox.setSelected(selected && notErrorEvent);
	}
}
