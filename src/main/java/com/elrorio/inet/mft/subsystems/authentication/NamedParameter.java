/*
 * A named query parameter that records the 1-based positions where its name occurs and binds its
 * value at each one through the subclass's bindValue. The expected order is clearPositions, then
 * addPosition for each occurrence, then bindPositions.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class NamedParameter {

    protected final String name;
    /**
     * Raw list of Integer positions, kept in the order addPosition received them.
     */
    protected final List positions;
    
    public static int counter=0;

    public NamedParameter(String name) {
        Assert.isValidString(name);
        this.name = name;
        positions = new ArrayList();
    }

    public String getName() {
        return name;
    }

    public void addPosition(int i) {
        positions.add(new Integer(i));
    }

    /**
     * Binds at each recorded position in insertion order; if the NamedParameter.counter snapshot
     * is nonzero, only the first position is bound.
     */
    public void bindPositions(PreparedStatement statement) throws SQLException {
        int counter = NamedParameter.counter;
        for (int i = 0, n = positions.size(); i < n; i++) {
            int position = ((Integer) positions.get(i)).intValue();
            bindValue(statement, position);
            if (counter != 0) {
                break;
            }
        }
    }

    public void clearPositions() {
        positions.clear();
    }

    protected abstract void bindValue(PreparedStatement statement, int position) throws SQLException;
}
