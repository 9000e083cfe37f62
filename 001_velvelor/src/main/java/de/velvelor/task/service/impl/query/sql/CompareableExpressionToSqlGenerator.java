/*
 * Turns one comparable-value comparison into a SQL fragment of the form column, operator, literal,
 * and appends it to the caller's buffer. The property is translated to a column through the
 * injected mapper and the operator through SqlGeneratorUtils. The literal's format is chosen by
 * the runtime type of the value, and null values become IS NULL or IS NOT NULL tests instead.
 */
package de.velvelor.task.service.impl.query.sql;

import de.velvelor.base.error.Emergency;
import de.velvelor.task.service.impl.query.model.CompareOpEnum;
import de.velvelor.task.service.impl.query.model.CompareableValueExpression;

import java.util.Date;

/**
 * Generate sql for a {@link CompareableValueExpression}.
 * 
 */
public class CompareableExpressionToSqlGenerator {

	private final IPropertyToColumnMapper propertyToColumnMapper;

	public CompareableExpressionToSqlGenerator(IPropertyToColumnMapper propertyToColumnMapper) {
		assert propertyToColumnMapper != null;
		this.propertyToColumnMapper = propertyToColumnMapper;
	}

	/**
	 * Append sql string to given stringbuilder.
	 * 
	 * @param e
	 * @param sb
	 */
	public void generate(CompareableValueExpression<?, ?> e, StringBuilder sb) {
		// Inverted expressions are rejected before anything is appended, so the buffer is left
		// unchanged when this throws.
		if (e.isInvert()) {
			throw new IllegalStateException("invert expressions are not supported");
		}

		sb.append(propertyToColumnMapper.map(e.getProperty()));
		sb.append(" ");
        final Object value = e.getValue();
        
        // no compare op for NULL values
        if (value == null) {
            // A plain = or != against NULL matches no row in SQL, so only EQUALS and NOT_EQUALS
            // get a null form; any other operator goes to Emergency.now and nothing after the
            // column is written.
            if (e.getCompareOp() == CompareOpEnum.EQUALS) {
                sb.append("is null");
            }else if (e.getCompareOp() == CompareOpEnum.NOT_EQUALS) {
                sb.append("is not null");
            }else {
                Emergency.now("Unexpected compare operator for null value!");
            }
        }else{
            sb.append(SqlGeneratorUtils.compareOpEnumToSql(e.getCompareOp()));
            sb.append(" ");
            
            // format date value
            if (value instanceof Date) {
                // Dates are quoted in the yyyy-MM-dd pattern of SqlGeneratorUtils, so any time of
                // day in the value is not part of the comparison.
                sb.append("'").append(SqlGeneratorUtils.toDateString((Date) value)).append("'");
            }else if (value instanceof Number || value instanceof Boolean) {
                // Numbers and booleans are appended unquoted through their toString form, e.g.
                // prop > 5.
                sb.append(value);
            }else{
                // other values are written as quoted sql string literals
                sb.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
            }
        }
	}
}
