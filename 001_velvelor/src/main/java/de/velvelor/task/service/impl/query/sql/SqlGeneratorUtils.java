package de.velvelor.task.service.impl.query.sql;

import de.velvelor.task.service.impl.query.model.CompareOpEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class for SQL creation.
 * 
 */
public final class SqlGeneratorUtils {
    /**
     * Date only; the time of day is never written.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Maps compare operators to sql.
     * 
     * @param c
     * @return compare operator sql string
     */
    public static String compareOpEnumToSql(CompareOpEnum c) {
        // A null operator throws NullPointerException from the switch. A constant without a case
        // falls through to the IllegalArgumentException below.
        switch (c) {
            case CONTAINS:
                return "LIKE";

            case NOT_CONTAINS:
                return "NOT LIKE";

            case EQUALS:
                return "=";

            case NOT_EQUALS:
                return "!=";

            case GT:
                return ">";

            case GT_EQUALS:
                return ">=";

            case LT:
                return "<";

            case LT_EQUALS:
                return "<=";
        }

        throw new IllegalArgumentException("Unexpected compare operator '" + c + "'");
    }

    /**
     * Convert date to a String.
     * 
     * @param d
     * @return date as string
     */
    public static final String toDateString(Date d) {
        assert d != null;

        // A new SimpleDateFormat is created per call because instances are not thread-safe.
        // Formatting uses the default time zone.
        return new SimpleDateFormat(DATE_PATTERN).format(d);
    }

    /**
     * Do NOT use!!!!
     */
    private SqlGeneratorUtils() {

    }
}
