package com.elrorio.util.tar;

import com.elrorio.util.Visitable;

/**
 * An entry of a tar archive, handed to a handler of type <code>H</code>.
 */
public interface Entry<H extends Visitable.VisitorBase> extends Visitable<H> {

    String getPath();

    /**
     * Permission bits. EntryTools gives 0755 to directories and 0644 to files.
     */
    int getMode();

    int getUserId();

    String getUserName();

    int getGroupId();

    String getGroupName();

    long getModificationTime();
}
