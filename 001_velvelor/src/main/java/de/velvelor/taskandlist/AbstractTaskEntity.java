/*
 * Holds the state shared by tasks and lists: a deletion flag, a googleId, a last-modified stamp, a
 * name, an ordering position and a prior-sibling reference. It also offers property-name constants
 * and ready-made comparators for sorting by position, last modification or name. The name is kept
 * in a JavaFX StringProperty so UI code can bind to it through nameProperty, while getName and
 * setName read and write its current value. Position and priorSiblingId are independent fields,
 * and setting one never changes the other.
 */
package de.velvelor.taskandlist;

import de.velvelor.base.compare.AbstractGenericPropertyComparator;
import de.velvelor.base.entity.AbstractEntity;

import java.util.Comparator;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Abstract base of persistence entities.
 * 
 * 
 */
public abstract class AbstractTaskEntity extends AbstractEntity {

    /**
     * These are string keys naming the fields of this class.
     */
    public static final String PROP_DELETED = "deleted";
    public static final String PROP_GOOGLE_ID = "googleId";
    public static final String PROP_LAST_MODINFIED = "lastModified";
    public static final String PROP_NAME = "name";
    public static final String PROP_POSITION = "position";
    public static final String PROP_PRIOR_SIBLINBG_ID = "priorSiblingId";

    /**
     * Each comparator passes a label and an ascending flag to AbstractGenericPropertyComparator
     * and supplies only how to read the Long or String key from a bean. How null keys are ordered
     * is left to that base class.
     */
    public final static Comparator<AbstractTaskEntity> POSITION_COMPARATOR_ASC = new AbstractGenericPropertyComparator<AbstractTaskEntity, Long>("Position", true) {

        @Override
        protected Long getPropertyValue(AbstractTaskEntity bean) {
            return bean.getPosition();
        }
    };
    public final static Comparator<AbstractTaskEntity> POSITION_COMPARATOR_DESC = new AbstractGenericPropertyComparator<AbstractTaskEntity, Long>("Position", false) {

        @Override
        protected Long getPropertyValue(AbstractTaskEntity bean) {
            return bean.getPosition();
        }
    };

    public final static Comparator<AbstractTaskEntity> LASTMODIFIED_COMPARATOR_ASC = new AbstractGenericPropertyComparator<AbstractTaskEntity, Long>("LastModified",
            true) {

        @Override
        protected Long getPropertyValue(AbstractTaskEntity bean) {
            return bean.getLastModified();
        }
    };

    public final static Comparator<AbstractTaskEntity> LASTMODIFIED_COMPARATOR_DES = new AbstractGenericPropertyComparator<AbstractTaskEntity, Long>("LastModified",
            false) {

        @Override
        protected Long getPropertyValue(AbstractTaskEntity bean) {
            return bean.getLastModified();
        }
    };

    /**
     * The name comparators compare lower-cased names, so sorting ignores case and apple sorts
     * before Banana; a null name is passed on as null.
     */
    public final static Comparator<AbstractTaskEntity> NAME_COMPARATOR_ASC = new AbstractGenericPropertyComparator<AbstractTaskEntity, String>("Name", true) {

        @Override
        protected String getPropertyValue(AbstractTaskEntity bean) {
            return bean.getName() != null ? bean.getName().toLowerCase() : null;
        }
    };

    public final static Comparator<AbstractTaskEntity> NAME_COMPARATOR_DESC = new AbstractGenericPropertyComparator<AbstractTaskEntity, String>("Name", false) {

        @Override
        protected String getPropertyValue(AbstractTaskEntity bean) {
            return bean.getName() != null ? bean.getName().toLowerCase() : null;
        }
    };

    private boolean deleted;

    private String googleId;

    private Long lastModified;

    /**
     * transient excludes the JavaFX property from Java serialization. The field is set at
     * construction, so getName and setName have a property object to work on from the start.
     */
    protected transient StringProperty name = new SimpleStringProperty();

    /**
     * Position is nullable; the position calculator reads a null position as 0 when it compares or
     * computes positions.
     */
    private Long position;

    /**
     * Prior sibling reference.
     */
    private Long priorSiblingId;

    /**
     * @return the googleId
     */
    public String getGoogleId() {
        return googleId;
    }

    /**
     * @return the lastModified
     */
    public Long getLastModified() {
        return lastModified;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name.get();
    }

    /**
     * @return null if name is real null.
     */
    public String getNameToLowerCase() {
        // Returns null for a null name instead of throwing; otherwise it returns the lower-cased
        // name.
        final String name = getName();
        return name != null ? getName().toLowerCase() : null;
    }

    /**
     * @return the position
     */
    public Long getPosition() {
        return position;
    }

    /**
     * Prior sibling id or null if no relevant.
     * 
     * @return
     */
    public Long getPriorSiblingId() {
        return priorSiblingId;
    }

    /**
     * @return the deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    public StringProperty nameProperty() {
        return this.name;
    }

    /**
     * @param deleted the deleted to set
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * @param googleId the googleId to set
     */
    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    /**
     * @param lastModified the lastModified to set
     */
    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name.set(name);
    }

    /**
     * @param position the position to set
     */
    public void setPosition(Long position) {
        // The value is stored as given without checks. The position calculator sets it and pins it
        // at Long.MAX_VALUE when an increment would overflow.
        this.position = position;
    }

    /**
     * Position is not handled in here!
     * 
     * @param priorSiblingId
     */
    public void setPriorSiblingId(Long priorSiblingId) {
        // Storing the prior sibling does not recompute the position; the calculator derives a
        // position separately from a sibling list and a prior sibling id.
        this.priorSiblingId = priorSiblingId;
    }
}
