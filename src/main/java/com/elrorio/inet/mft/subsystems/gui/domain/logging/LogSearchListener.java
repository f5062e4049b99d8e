/*
 * Actions a search view can request from its controller: reload the list, or edit, copy, rename or
 * delete a search. Rename takes only the new name.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;

public interface LogSearchListener {

	void reloadSearches();
	void editSearch(LogSearch s);
	void copySearch(LogSearch s);
	void renameSearch(String newName);
	void deleteSearch(LogSearch s);
	
}
