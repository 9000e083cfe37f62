/*
 * Renders a Boolean comparison on a property whose truth is encoded by whether its column holds a
 * value: true means not null and false means null. The output is only the mapped column followed
 * by is null or is not null, and the value itself never appears in the SQL.
 */
package de.velvelor.task.service.impl.query.sql;

import de.velvelor.task.service.impl.query.model.AbstractCompareExpression;
import de.velvelor.task.service.impl.query.model.CompareOpEnum;

/**
 * Generate SQL for pseudo boolean values. (null or not null)
 * 
 */
public class PseudoBooleanValueExpressionToSqlGenerator {
    
    private final IPropertyToColumnMapper propertyToColumnMapper;
    
    public PseudoBooleanValueExpressionToSqlGenerator(IPropertyToColumnMapper propertyToColumnMapper) {
        assert propertyToColumnMapper != null;
        this.propertyToColumnMapper = propertyToColumnMapper;
    }
    
    /**
     * Append sql string to given stringbuilder.
     * 
     * @param exp
     * @param sb
     */
    public void generate(AbstractCompareExpression<?,Boolean> exp, StringBuilder sb){
        assert exp != null;
        assert sb != null;
        assert exp.getValue() != null;
        
        final String column = propertyToColumnMapper.map(exp.getProperty());
        sb.append(column);
        // NOT_EQUALS flips the sense, so != false gives is not null and != true gives is null.
        // Every other operator, not only EQUALS, is treated as equality, so = true gives is not
        // null.
        if (exp.getCompareOp() == CompareOpEnum.NOT_EQUALS) {
            if (Boolean.FALSE.equals(exp.getValue())) {
                sb.append(" is not null");
            }else{
                sb.append(" is null");
            }
        }else {
            if (Boolean.TRUE.equals(exp.getValue())) {
                sb.append(" is not null");
            }else{
                sb.append(" is null");
            }
        }
    }
}
