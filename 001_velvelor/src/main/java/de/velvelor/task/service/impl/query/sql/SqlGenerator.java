/*
 * Walks an expression tree depth-first and writes it into one SQL condition string. Conjoiners
 * become parenthesized groups joined by their upper-cased class name. Leaf comparisons are handed
 * to one of three per-type generators, all built from the same property-to-column mapper and all
 * appending to one shared StringBuilder, so the output is produced in a single left-to-right pass.
 */
package de.velvelor.task.service.impl.query.sql;

import de.velvelor.task.service.impl.query.model.AbstractCompareExpression;
import de.velvelor.task.service.impl.query.model.AbstractConjoiner;
import de.velvelor.task.service.impl.query.model.BooleanValueExpression;
import de.velvelor.task.service.impl.query.model.CompareableValueExpression;
import de.velvelor.task.service.impl.query.model.Expression;
import de.velvelor.task.service.impl.query.model.StringValueExpression;

import java.util.Iterator;

/**
 * Build a sql expression from a expression tree.
 * 
 */
public class SqlGenerator {

    /**
     * The leaf generators are created once in the constructor and reused for every generate call;
     * each keeps only the mapper.
     */
    private final CompareableExpressionToSqlGenerator compareableExpressionSqlGenerator;
    private final StringValueExpressionToSqlGenerator stringValueExpressionSqlGenerator;
    private final PseudoBooleanValueExpressionToSqlGenerator pseudoBooleanValueExpressionToSqlGenerator;

    public SqlGenerator(IPropertyToColumnMapper propertyToColumnMapper) {
        assert propertyToColumnMapper != null;
        compareableExpressionSqlGenerator = new CompareableExpressionToSqlGenerator(propertyToColumnMapper);
        stringValueExpressionSqlGenerator = new StringValueExpressionToSqlGenerator(propertyToColumnMapper);
        pseudoBooleanValueExpressionToSqlGenerator = new PseudoBooleanValueExpressionToSqlGenerator(propertyToColumnMapper);
    }

    /**
     * Create sql for the given expression.
     * 
     * @param exp
     * @return
     */
    public String generate(Expression<?> exp) {
        assert exp != null;

        final StringBuilder sb = new StringBuilder();
        // handleExpression recurses through the tree and appends into sb; an empty top-level
        // conjoiner yields an empty string.
        handleExpression(exp, sb);
        return sb.toString();
    }

    private void handleExpression(Expression<?> exp, StringBuilder sb) {
        // Conjoiners are tested first, then comparisons. Any other expression type throws
        // IllegalArgumentException, which propagates out of generate and discards the partial
        // buffer.
        if (AbstractConjoiner.class.isAssignableFrom(exp.getClass())) {
            hanldeConj((AbstractConjoiner<?>) exp, sb);

        } else if (AbstractCompareExpression.class.isAssignableFrom(exp.getClass())) {
            hanldeCompareExp((AbstractCompareExpression<?, ?>) exp, sb);

        } else {
            throw new IllegalArgumentException("Unknown expression type '" + exp.getClass() + "'");
        }
    }

    private void hanldeCompareExp(AbstractCompareExpression<?, ?> exp, StringBuilder sb) {
        // The completed property is routed by its name before any type check, so it always goes to
        // the pseudo-boolean generator whatever its expression class. The order of the later
        // instanceof tests decides which generator wins when a class passes more than one of them.
        if ("completed".equals(exp.getProperty())) {
            pseudoBooleanValueExpressionToSqlGenerator.generate((AbstractCompareExpression)exp, sb);
            
        }else if (exp instanceof StringValueExpression) {
            stringValueExpressionSqlGenerator.generate((StringValueExpression<?>) exp, sb);

        } else if (exp instanceof CompareableValueExpression) {
            compareableExpressionSqlGenerator.generate((CompareableValueExpression<?, ?>) exp, sb);

        } else if (exp instanceof BooleanValueExpression) {
            compareableExpressionSqlGenerator.generate((CompareableValueExpression<?, ?>) exp, sb);

        } else {
            throw new IllegalArgumentException("Unknown compare expression type '" + exp.getClass() + "'!");
        }
    }

    private <T> void hanldeConj(AbstractConjoiner<T> conj, StringBuilder sb) {
        // An empty conjoiner writes nothing at all, not even parentheses.
        if (conj.getExpressions().isEmpty()) {
            return;
        }
        sb.append("(");

        final Iterator<Expression<T>> i = conj.getExpressions().iterator();
        while (i.hasNext()) {
            // handle exp
            handleExpression(i.next(), sb);

            // Append conj
            if (i.hasNext()) {
                sb.append(" ");
                // The keyword comes from the conjoiner's simple class name, so an Or with a name
                // test and a note test renders as (nameColumn LIKE '%x%' OR noteColumn LIKE
                // '%x%').
                sb.append(conj.getClass().getSimpleName().toUpperCase());
                sb.append(" ");
            }
        }
        sb.append(")");
    }

}
