// Stand-in for xUtils 2 (not served): a WHERE clause of "column op ?" terms joined by AND, with its values.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('"').append(column).append("\" ").append(op).append(" ?");
        args.add(toSqlValue(value));
        return this;
    }

    public String getClause() {
        return clause.toString();
    }

    public List<String> getArgs() {
        return args;
    }

    /** Dates are stored as epoch milliseconds and booleans as 1 or 0. */
    static String toSqlValue(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
