package com.elrorio.util.gui.tools.longtask;

/**
 * View of a long task that also shows its progress.
 */
public interface LongTaskView extends VisualCallable.View, ProgressListener {
}
