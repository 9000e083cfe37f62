/*
 * Holds one Google Tasks task list, adding only a default-list flag to the inherited entity
 * fields, with the same short and debug toString forms as GoogleTask.
 */
package de.velvelor.google.entity;

import de.velvelor.application.properties.SystemProperties;

public class GoogleTaskList extends AbstractGoogleEntity {

    /**
     * False unless set, so a new list is not marked as the default.
     */
    private boolean defaultList;

    public GoogleTaskList() {
    }

    /**
     * Sets only the name; the id and other fields stay unset.
     */
    public GoogleTaskList(final String name) {
        setName(name);
    }

    public boolean isDefaultList() {
        return defaultList;
    }

    public void setDefaultList(final boolean defaultList) {
        this.defaultList = defaultList;
    }

    /**
     * USE_TO_STRING_DEBUG switches from id and lastModified alone to a form that also shows name,
     * deleted and defaultList.
     */
    @Override
    public String toString() {
        if (SystemProperties.USE_TO_STRING_DEBUG) {
            return toStringDebug();
        }
        final StringBuilder builder = new StringBuilder();
        builder.append("GoogleTaskList [");
        builder.append("id=");
        builder.append(getId());
        builder.append(", lastModified=");
        builder.append(getLastModified());
        builder.append("]");
        return builder.toString();
    }

    private String toStringDebug() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GoogleTaskList [");
        builder.append("id=");
        builder.append(getId());
        builder.append(", name=");
        builder.append(getName());
        builder.append(", lastModified=");
        builder.append(getLastModified());
        builder.append(", deleted=");
        builder.append(getDeleted());
        builder.append(", defaultList=");
        builder.append(defaultList);
        builder.append("]");
        return builder.toString();
    }

}
