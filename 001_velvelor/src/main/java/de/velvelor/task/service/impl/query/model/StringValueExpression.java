/*
 * String comparison supporting CONTAINS, NOT_CONTAINS, EQUALS and NOT_EQUALS, with optional case
 * folding. doEvaluate trims the resolved property value but not the comparison value, lower-cases
 * both when ignoreCase is set, and treats null and empty property values as equal to each other.
 * For example, property "  Foo Bar " with value "foo", CONTAINS and ignoreCase becomes "foo bar"
 * containing "foo", which is true.
 */
package de.velvelor.task.service.impl.query.model;

import de.velvelor.base.util.XStringUtils;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class StringValueExpression<T_ENTITY> extends AbstractCompareExpression<T_ENTITY, String>
{
    private static Set<CompareOpEnum> compareOps = new TreeSet<>();
    static
    {
        compareOps.add(CompareOpEnum.CONTAINS);
        compareOps.add(CompareOpEnum.NOT_CONTAINS);
        compareOps.add(CompareOpEnum.EQUALS);
        compareOps.add(CompareOpEnum.NOT_EQUALS);
    }
    
    private boolean ignoreCase = false;
    
    public StringValueExpression()
    {
        super();
    }
    
    public StringValueExpression(String attribute, CompareOpEnum compareOp, String value, boolean ignoreCase)
    {
        super(attribute, compareOp, value);
        this.ignoreCase = ignoreCase;
    }
   
    @Override
    public boolean doEvaluate(T_ENTITY entity, PropertyResolver<T_ENTITY> propertyResolver)
    {
        String propValue = propertyResolver.getPropertyValue(entity, this.property);
        // A local copy, so lower-casing never changes the stored value.
        String value = this.value;
        
        // trim() white spaces from the property value
        if (propValue != null)
        {
            propValue = propValue.trim();
        }
        
        // handle ignore case setting
        if (this.ignoreCase)
        {
            // toLowerCase without arguments uses the default locale.
            propValue = propValue != null ? propValue.toLowerCase() : null;
            value = value != null ? value.toLowerCase() : null;
        }
        
		switch (this.compareOp)
		{
		case EQUALS:
			// A null property therefore equals an empty value and vice versa, unlike the plain
			// Objects.equals check below.
			if (XStringUtils.isEmpty(propValue) && XStringUtils.isEmpty(value))
			{
				// return true if both are null or empty
				return true;
			}

			return Objects.equals(propValue, value);

		case NOT_EQUALS:
			// an empty or null property value never matches
			if (XStringUtils.isEmpty(propValue))
			{
				return false;
			}
			
			return !Objects.equals(propValue, value);

		case CONTAINS:
			// evaluate's empty-value check ensures value is non-empty here, so an empty property
			// yields false.
			return propValue == null ? false : propValue.contains(value);

		case NOT_CONTAINS:
			// An empty or null property never counts as not containing the value.
			return XStringUtils.isEmpty(propValue) ? false : !propValue.contains(value);

		default:
			throw new RuntimeException("'" + this.compareOp + "' is not a valid compare operator for a " + getClass().getSimpleName());
		}
    }

    @Override
    public Set<CompareOpEnum> getValidCompareOps()
    {
        return compareOps;
    }

    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
    }
}
