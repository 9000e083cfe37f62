/*
 * Value pairing a property name with a sort direction, equal and hashed on both fields.
 * fromDbString and toDbString convert it to and from the stored text form "property^DIRECTION".
 * Null or empty input gives null.
 */
package de.velvelor.base.entity;

import de.velvelor.base.util.XStringUtils;

import java.io.Serializable;

/**
 * Value object to hold sorting information.
 */
public class SortProperty implements Serializable {

    public static SortProperty fromDbString(String dbString) {
        if (XStringUtils.isEmpty(dbString)) {
            return null;
        }

        // split takes a regular expression, so the caret is escaped. For example,
        // "dueDate^DESCENDING" splits into "dueDate" and "DESCENDING". Text without a caret yields
        // one part, and then parts[1] throws ArrayIndexOutOfBoundsException. An unknown direction
        // name makes valueOf throw IllegalArgumentException.
        final String[] parts = dbString.split("\\^");
        final SortProperty result = new SortProperty();
        result.setProperty(parts[0]);
        result.setSortDirection(SortDirection.valueOf(parts[1]));

        return result;
    }

    public static String toDbString(SortProperty sortProperty) {
        if (sortProperty == null) {
            return null;
        }

        // A property "dueDate" with ASCENDING gives "dueDate^ASCENDING", which fromDbString reads
        // back into an equal object. Concatenation writes a null field as the text "null".
        return sortProperty.getProperty() + "^" + sortProperty.getSortDirection();
    }

    private String property;

    private SortDirection sortDirection;

    /**
     * Leaves both fields null. fromDbString uses this constructor and then fills the fields
     * through the setters.
     */
    public SortProperty() {
    }

    public SortProperty(String property, SortDirection sortDirection) {
        super();
        this.property = property;
        this.sortDirection = sortDirection;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes rather than using instanceof means an instance of a subclass is
        // never equal to a plain SortProperty.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SortProperty other = (SortProperty) obj;
        if (property == null) {
            if (other.property != null) {
                return false;
            }
        } else if (!property.equals(other.property)) {
            return false;
        }
        // Enum constants are singletons, so identity comparison is enough here and also handles
        // null.
        if (sortDirection != other.sortDirection) {
            return false;
        }
        return true;
    }

    /**
     * @return the property
     */
    public String getProperty() {
        return property;
    }

    /**
     * @return the sortDirection
     */
    public SortDirection getSortDirection() {
        return sortDirection;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, counting null as 0, so equal objects
        // always get equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((property == null) ? 0 : property.hashCode());
        result = prime * result + ((sortDirection == null) ? 0 : sortDirection.hashCode());
        return result;
    }

    /**
     * @param property
     *            the property to set
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * @param sortDirection
     *            the sortDirection to set
     */
    public void setSortDirection(SortDirection sortDirection) {
        this.sortDirection = sortDirection;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("SortProperty [property=");
        builder.append(property);
        builder.append(", sortDirection=");
        builder.append(sortDirection);
        builder.append("]");
        return builder.toString();
    }

    /**
     * The constant names are the exact text stored after the caret and parsed back by valueOf.
     */
    public enum SortDirection {
        ASCENDING,
        DESCENDING
    }
}
