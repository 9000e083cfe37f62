package de.velvelor.google.entity;

/**
 * Abstract base of the entities read from and written to the Google Task API.
 * The id is the String id Google assigns.
 */
public abstract class AbstractGoogleEntity {

    private Boolean deleted;
    private String id;
    /** The Google <code>updated</code> timestamp in epoch milliseconds. */
    private Long lastModified;
    /** The Google <code>title</code>. */
    private String name;

    public Boolean getDeleted() {
        return deleted;
    }

    public String getId() {
        return id;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    public boolean isDeleted() {
        return Boolean.TRUE.equals(deleted);
    }

    public void setDeleted(final Boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setLastModified(final Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setName(final String name) {
        this.name = name;
    }

}
