/*
 * Produces SQL for a string comparison, with special handling for null and empty values and
 * optional lower-casing of both sides for case-insensitive matching. The column comes from the
 * injected mapper and the operator from SqlGeneratorUtils. The value is written as a single-quoted
 * literal, and for CONTAINS and NOT_CONTAINS it is wrapped in % wildcards.
 */
package de.velvelor.task.service.impl.query.sql;

import de.velvelor.base.util.XStringUtils;
import de.velvelor.task.service.impl.query.model.CompareOpEnum;
import de.velvelor.task.service.impl.query.model.StringValueExpression;

/**
 * Generate sql for a {@link StringValueExpression}.
 * 
 */
public class StringValueExpressionToSqlGenerator {
    private final IPropertyToColumnMapper propertyToColumnMapper;

    public StringValueExpressionToSqlGenerator(IPropertyToColumnMapper propertyToColumnMapper) {
        assert propertyToColumnMapper != null;

        this.propertyToColumnMapper = propertyToColumnMapper;
    }

    /**
     * Append sql string to given stringbuilder.
     * 
     * @param e
     * @param sb
     */
    public void generate(StringValueExpression<?> e, StringBuilder sb) {
        if (e.isInvert()) {
            throw new IllegalStateException("invert expressions are not supported");
        }

        String value = e.getValue();
        final String column = propertyToColumnMapper.map(e.getProperty());

        // only '' or null compare handling
        if (XStringUtils.isEmpty(value) && e.getCompareOp() == CompareOpEnum.EQUALS) {
            sb.append("(" + column + " is null OR " + column + " = '')");

        } else if (XStringUtils.isEmpty(value) && e.getCompareOp() == CompareOpEnum.NOT_EQUALS) {
            // NOT_EQUALS with an empty or null value requires the column to hold a real, non-empty
            // value.
            sb.append(column + " is not null AND " + column + " <> ''");

        } else {
            if (e.isIgnoreCase()) {
                sb.append("lower(").append(column).append(")");
            } else {
                sb.append(column);
            }

            sb.append(" ");
            sb.append(SqlGeneratorUtils.compareOpEnumToSql(e.getCompareOp()));
            sb.append(" ");

            // Lower-casing the value matches the lower() placed around the column, so an
            // ignoreCase CONTAINS of Foo becomes lower(col) LIKE '%foo%'.
            if (e.isIgnoreCase() && value != null) {
                value = value.toLowerCase();
            }
            // escape quotes inside the sql string literal
            if (value != null) {
                // Single quotes are doubled so they stay inside the literal; for example, the
                // value it's is written as 'it''s'.
                value = value.replace("'", "''");
            }
            sb.append("'");
            if (CompareOpEnum.CONTAINS == e.getCompareOp() || CompareOpEnum.NOT_CONTAINS == e.getCompareOp()) {
                sb.append("%").append(value).append("%");
            } else {
                sb.append(value);
            }
            sb.append("'");
            // Negative tests also require a non-null, non-empty column, so such rows are excluded
            // explicitly instead of being left to how SQL treats NULL in a comparison.
            if (e.getCompareOp() == CompareOpEnum.NOT_EQUALS || e.getCompareOp() == CompareOpEnum.NOT_CONTAINS) {
                sb.append(" AND " + column + " is not null AND " + column + " <> '' ");
            }
        }
    }
}
