/*
 * Compares a resolved property value with a Comparable value. doEvaluate fetches the property
 * through the resolver and switches on the operator, handling null property values explicitly.
 * Only the six equality and ordering operators are handled; CONTAINS and NOT_CONTAINS reach the
 * throwing default branch.
 */
package de.velvelor.task.service.impl.query.model;

import de.velvelor.base.compare.CompareUtils;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class CompareableValueExpression<T_ENTITY, T_PROPERTY extends Comparable<T_PROPERTY>> extends AbstractCompareExpression<T_ENTITY, T_PROPERTY>
{
    private static Set<CompareOpEnum> compareOps = new TreeSet<>();
    static
    {
        compareOps.add(CompareOpEnum.EQUALS);
        compareOps.add(CompareOpEnum.NOT_EQUALS);
        compareOps.add(CompareOpEnum.GT);
        compareOps.add(CompareOpEnum.GT_EQUALS);
        compareOps.add(CompareOpEnum.LT);
        compareOps.add(CompareOpEnum.LT_EQUALS);
    }

    public CompareableValueExpression()
    {
        super();
    }

    public CompareableValueExpression(String attribute, CompareOpEnum compareOp, T_PROPERTY value)
    {
        super(attribute, compareOp, value);
    }

    @Override
    public boolean doEvaluate(T_ENTITY entity, PropertyResolver<T_ENTITY> propertyResolver)
    {
        // The resolver's generic return type is inferred as T_PROPERTY, so a property of another
        // type can fail with a ClassCastException at this assignment.
        T_PROPERTY propValue = propertyResolver.getPropertyValue(entity, this.property);

        switch (this.compareOp)
        {
            case EQUALS:
                // Objects.equals makes a null property equal to a null value.
                return Objects.equals(propValue, this.value);

            case NOT_EQUALS:
                // A null property never counts as unequal; with value 3, a null property gives
                // false, not true.
                return !Objects.equals(propValue, this.value) && propValue != null;

            // The ordering cases reject a null property first. The non-empty check in evaluate
            // already guarantees a non-null value, so for property 5 and value 3, GT takes a
            // positive CompareUtils.compare result and returns true.
            case GT:
                return propValue == null ? false : CompareUtils.compare(propValue, this.value) > 0;

            case GT_EQUALS:
                return propValue == null ? false : CompareUtils.compare(propValue, this.value) >= 0;

            case LT:
                return propValue == null ? false : CompareUtils.compare(propValue, this.value) < 0;

            case LT_EQUALS:
                return propValue == null ? false : CompareUtils.compare(propValue, this.value) <= 0;

            default:
                throw new RuntimeException("'" + this.compareOp + "' is not a valid compare operator for a " + getClass().getSimpleName());
        }
    }

    @Override
    public Set<CompareOpEnum> getValidCompareOps()
    {
        return compareOps;
    }
}
