/*
 * Receives the result of a DlpRulesController session: either onSaved with the edited entry list,
 * or onCancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

import java.util.List;

public interface DlpRulesListener {

	void onCancelled(DlpRulesController sender);

	void onSaved(DlpRulesController sender, List<DataLossPrevention.Entry> entries);
}
