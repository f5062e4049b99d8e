package com.elrorio.util.gui.tools;

/**
 * Table model whose rows can be moved.
 */
public interface RowList {

    /**
     * @return the new index of the row.
     */
    int moveUp(int row);

    /**
     * @return the new index of the row.
     */
    int moveDown(int row);
}
