/*
 * Callbacks a StoreContactTask uses to report a contact added or the add cancelled.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactFormListener {

  void onContactAdded(StoreContactTask storeContactTask, Contact contact);

  void onAddCancelled(StoreContactTask storeContactTask);
}
