package com.elrorio.inet.mft.subsystems.gui;

/**
 * The choices of the filter box of an {@link ElementSelectionDialog}: which of the elements to select.
 */
enum SelectionFilter {

    ALL(new IdentityArrayTransform()),
    DEFAULT(KnownNameFilter.createDefault()),
    FILTERED(KnownNameFilter.createFiltered());

    /**
     * Each transform is built once when the enum loads and shared by every dialog.
     */
    private final ArrayTransform transform;

    SelectionFilter(ArrayTransform transform) {
        this.transform = transform;
    }

    String[] apply(String[] elements) {
        return transform.transform(elements);
    }
}
