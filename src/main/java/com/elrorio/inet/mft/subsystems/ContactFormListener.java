package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;

public interface ContactFormListener {

  void onContactAssigned(StoreContactTask storeContactTask, Contact contact);

  void onContactCleared(StoreContactTask storeContactTask);
}
