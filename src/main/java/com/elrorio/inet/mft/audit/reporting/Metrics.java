package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Visitable;

public interface Metrics<V extends Visitable.VisitorBase> extends Visitable<V> {

    void update(Report report, LogRecord record);

    void reset();

    Metrics<V> copy();
}
