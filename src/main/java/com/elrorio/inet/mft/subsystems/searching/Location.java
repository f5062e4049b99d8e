package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;

/**
 * Where an index lies: a domain, an account folder or a group folder; the index storage resolves it to a directory.
 */
public interface Location<V extends Visitable.VisitorBase> extends Visitable<V> {
}
