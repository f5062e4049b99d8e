package com.elrorio.inet.mft.subsystems.authentication;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A named text parameter of an SQL statement, bound at each position where its name stands.
 */
public class NameValueParameter extends NamedParameter {

    private final String value;

    public NameValueParameter(String name, String value) {
        super(name);
        this.value = value;
    }

    /**
     * Called for each position where the name stands, binding the same text each time.
     */
    protected void bindValue(PreparedStatement statement, int position) throws SQLException {
        statement.setString(position, value);
    }
}
