package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

/**
 * Writes an {@link Account} as XML through its bean properties.
 */
public final class AccountPersistenceDelegate extends DefaultPersistenceDelegate {
}
