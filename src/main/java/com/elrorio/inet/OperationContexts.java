package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSession;

/**
 * The file sessions attached to contexts; the same values as {@link ContextRegistry#OPERATION_CONTEXT}.
 */
public final class OperationContexts {

    /**
     * Aliases the registry key, so both names read and write the same values.
     */
    public static final ContextRegistry.Key<FileSession> OPERATION_CONTEXT = ContextRegistry.OPERATION_CONTEXT;

    private OperationContexts() {
    }
}
