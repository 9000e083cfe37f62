package de.velvelor.task.service.impl.query.parser;

import de.velvelor.task.service.impl.query.model.AbstractCompareExpression;

/**
 * Factory to create compare expression objects.
 *
 */
public interface CompareExpressionFactory {
    <T_ENTITY> AbstractCompareExpression<T_ENTITY, ?> createCompareExpression(Class<?> type);
}
