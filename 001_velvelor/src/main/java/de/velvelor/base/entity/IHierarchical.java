package de.velvelor.base.entity;

/**
 * Interface for entities that are laid out hierarchically.
 *
 * @param <ID>
 *      the type for the id.
 * @param <POS>
 *      the type for the position.
 */
public interface IHierarchical<ID, POS extends Comparable<POS>> {

    /**
     * Each constant is the bean property name of the matching accessors below, e.g. "parentId" for
     * getParentId and setParentId.
     */
    String PROP_EXPANDED = "expanded";

    String PROP_ID = "id";

    String PROP_LAST_MODIFIED = "lastModified";

    String PROP_PARENT_ID = "parentId";

    String PROP_POSITION = "position";

    /**
     * Siblings under one parent can be ordered by the comparable position and, separately, through
     * this link to the preceding sibling.
     */
    String PROP_PRIOR_SIBLING_ID = "priorSiblingId";

    /**
     * @return the id
     */
    ID getId();

    /**
     * @return the lastModified
     */
    Long getLastModified();

    /**
     * @return the parentId
     */
    ID getParentId();

    /**
     * @return the position
     */
    POS getPosition();

    /**
     * @return the priorSiblingId
     */
    ID getPriorSiblingId();

    /**
     * @return true if the entity is expanded
     */
    boolean isExpanded();

    /**
     * Sets the expanded state, true means expanded, false is collapsed.
     *
     * @param expanded
     *      the state. true means expanded, false is collapsed.
     */
    void setExpanded(boolean expanded);

    /**
     * @param id
     *      id to be set.
     */
    void setId(ID id);

    /**
     * Sets the last modification date.
     *
     * @param lastModified
     *      to be set.
     */
    void setLastModified(Long lastModified);

    /**
     * @param parentId
     *      the parentId to set
     */
    void setParentId(ID parentId);

    /**
     * Sets the position in the layout hierarchy.
     *
     * @param position
     *      to be set.
     */
    void setPosition(POS position);

    /**
     * Sets the previous sibling id.
     *
     * @param id
     *      to be set.
     */
    void setPriorSiblingId(ID id);

}
