/*
 * Checks how an AND of two criteria renders as SQL and binds its values, using a PreparedStatement
 * proxy that records the arguments of every call.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CriterionTest {

    private static final Field ID = new Field("ID", Types.INTEGER);
    private static final Field DATE = new Field("DATE", Types.TIMESTAMP);

    @Test
    void andCriterionNumbersTheValuesOfBothSidesInClauseOrder() throws Exception {
        Timestamp start = new Timestamp(1000L), end = new Timestamp(2000L);
        Criterion criterion = new AndCriterion(new BetweenCriterion(DATE, start, end), new GreaterCriterion(ID, 5L));
        List<Object> calls = new ArrayList<Object>();
        PreparedStatement stmt = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PreparedStatement.class}, (proxy, method, args) -> {
                    // Each entry is the argument list of one call: the parameter index, the value
                    // and the SQL type.
                    calls.add(List.of(args));
                    return null;
                });

        assertEquals("(DATE BETWEEN ? AND ?) AND (ID > ?)", criterion.toString());
        // Binding starts at index 2: BETWEEN takes 2 and 3 and the comparison takes 4, so the
        // returned 5 is the next free index.
        assertEquals(5, criterion.addTo(stmt, 2));
        assertEquals(List.of(List.of(2, start, Types.TIMESTAMP), List.of(3, end, Types.TIMESTAMP), List.of(4, 5L, Types.INTEGER)), calls);
    }
}
