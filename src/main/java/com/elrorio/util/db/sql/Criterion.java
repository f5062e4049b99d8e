package com.elrorio.util.db.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A condition of a WHERE clause. Its <code>toString()</code> is the SQL text, with a '?'
 * for each value; {@link #addTo} sets those values.
 */
public interface Criterion {

    /**
     * Sets the values of this criterion on the statement, from parameter index <code>offset</code> on.
     *
     * @return the index of the next parameter
     */
    int addTo(PreparedStatement stmt, int offset) throws SQLException;
}
