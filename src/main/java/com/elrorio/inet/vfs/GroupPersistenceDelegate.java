package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

/**
 * Writes a {@link Group} as XML through its bean properties.
 */
public final class GroupPersistenceDelegate extends DefaultPersistenceDelegate {
}
