/*
 * Boolean comparison that inherits its evaluation from CompareableValueExpression but offers only
 * EQUALS and NOT_EQUALS.
 */
package de.velvelor.task.service.impl.query.model;

import java.util.Set;
import java.util.TreeSet;

public class BooleanValueExpression<T_ENTITY> extends CompareableValueExpression<T_ENTITY, Boolean>
{
    /**
     * Shared by all instances and returned directly by getValidCompareOps, so changing it affects
     * every boolean expression.
     */
    private static Set<CompareOpEnum> compareOps = new TreeSet<>();
    static
    {
        compareOps.add(CompareOpEnum.EQUALS);
        compareOps.add(CompareOpEnum.NOT_EQUALS);
    }

    public BooleanValueExpression()
    {
        super();
    }

    public BooleanValueExpression(String attribute, CompareOpEnum compareOp, Boolean value)
    {
        super(attribute, compareOp, value);
    }

    @Override
    public Set<CompareOpEnum> getValidCompareOps()
    {
        return compareOps;
    }
}
