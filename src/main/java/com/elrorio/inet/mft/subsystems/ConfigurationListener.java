/*
 * Callback contract for changes to a MessageDialogs item: it is added, removed, changed or renamed
 * (with an extra string), or it is selected, opened or closed.
 */
package com.elrorio.inet.mft.subsystems;

public interface ConfigurationListener {
    public void onAdded(MessageDialogs messagedialogs);

    public void onRemoved(MessageDialogs messagedialogs);

    public void onChanged(MessageDialogs messagedialogs);

    public void onRenamed(MessageDialogs messagedialogs, String s);

    public void onSelected(final MessageDialogs view);

    public void onOpened(final MessageDialogs view);

    public void onClosed(final MessageDialogs view);
}
