/*
 * Persistable record of one user's OAuth tokens, keyed by the user name. CredentialDataStore
 * copies the access token, refresh token and expiry between this record and the client library's
 * StoredCredential.
 */
package de.velvelor.google.entity;

import de.velvelor.base.entity.AbstractEntity;

public class CredentialEntity extends AbstractEntity {

    /**
     * String name of the user property, spelled the same as the user field.
     */
    public static final String PROP_USER = "user";

    private String accessToken;
    /**
     * Expiry of the access token in milliseconds; as a Long it may be null when no expiry was
     * stored.
     */
    private Long expirationTimeMilliseconds;

    private Long id;

    private String refreshToken;
    private String user;

    public String getAccessToken() {
        return accessToken;
    }

    public Long getExpirationTimeMilliseconds() {
        return expirationTimeMilliseconds;
    }

    /**
     * The identifier accessors override AbstractEntity and read and write the id field of this
     * class.
     */
    @Override
    public Long getId() {
        return id;
    }


    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUser() {
        return user;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpirationTimeMilliseconds(Long expirationTimeMilliseconds) {
        this.expirationTimeMilliseconds = expirationTimeMilliseconds;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "CredentialEntity [id=" + id + ", user=" + user + ", accessToken=" + accessToken
                + ", refreshToken=" + refreshToken + ", expirationTimeMilliseconds="
                + expirationTimeMilliseconds + "]";
    }

}
