package com.elrorio.util.db.sql;

/**
 * A column of a table: its name and its {@link java.sql.Types SQL type}.
 */
public class Field {

    private final String name;
    /**
     * This is a java.sql.Types constant, passed to setObject as the target SQL type.
     */
    private final int type;

    public Field(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
