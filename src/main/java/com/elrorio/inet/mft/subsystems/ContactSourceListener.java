/*
 * Receives the outcome of a DeleteContactsTask: either the contacts it deleted or notice that the
 * deletion was cancelled.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactSourceListener {
	public abstract void onContactsDeleted(
			DeleteContactsTask task, Contact... contacts);

	public abstract void onDeleteCancelled(DeleteContactsTask task);
}
