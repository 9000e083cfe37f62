/*
 * Backs the Google client library's credential storage with the application's CredentialDao, keyed
 * by user name. get and set translate between StoredCredential and CredentialEntity, copying the
 * access token, refresh token and expiry. keySet lists users from the DAO, while clear and values
 * loop over keySet and call delete and get. Nothing is cached here, so every call reaches the DAO.
 */
package de.velvelor.google.service.impl;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.util.store.AbstractDataStore;
import com.google.api.client.util.store.DataStore;
import com.google.api.client.util.store.DataStoreFactory;

import de.velvelor.google.dao.CredentialDao;
import de.velvelor.google.entity.CredentialEntity;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CredentialDataStore extends AbstractDataStore<StoredCredential> {

    /**
     * Factory handed to AbstractDataStore as the owner of this store; its getDataStore only logs
     * the id and returns null.
     */
    private static class CredentialDataStoreFactory implements DataStoreFactory {

        public static CredentialDataStoreFactory INSTANCE = new CredentialDataStoreFactory();

        private static final Log LOG = LogFactory.getLog(CredentialDataStoreFactory.class);

        @Override
        public CredentialDataStore getDataStore(final String id) throws IOException {
            LOG.debug("getDataStore:" + id);
            return null;
        }
    }

    private final CredentialDao credentialDao;

    /**
     * The id is the data store id kept by AbstractDataStore; the DAO null check runs only when
     * assertions are enabled.
     */
    public CredentialDataStore(final String id, final CredentialDao credentialDao) {
        super(CredentialDataStoreFactory.INSTANCE, id);

        assert credentialDao != null;

        this.credentialDao = credentialDao;
    }

    @Override
    public DataStore<StoredCredential> clear() throws IOException {
        // Makes one deleteByUser call per stored user; with no users nothing is deleted.
        final Set<String> keys = keySet();
        for (final String key : keys) {
            delete(key);
        }
        return this;
    }

    @Override
    public DataStore<StoredCredential> delete(final String user) throws IOException {
        assert user != null;

        credentialDao.deleteByUser(user);

        return this;
    }

    @Override
    public StoredCredential get(final String user) throws IOException {

        // Returns null for an unknown user rather than an empty credential.
        final CredentialEntity entity = credentialDao.getByUser(user);

        final StoredCredential credential = new StoredCredential();
        if (entity != null) {
            credential.setAccessToken(entity.getAccessToken());
            credential.setRefreshToken(entity.getRefreshToken());
            credential.setExpirationTimeMilliseconds(entity.getExpirationTimeMilliseconds());
            return credential;
        } else {
            return null;
        }
    }

    @Override
    public Set<String> keySet() throws IOException {
        return new HashSet<String>(credentialDao.findUsers());
    }

    @Override
    public DataStore<StoredCredential> set(final String user, final StoredCredential value) throws IOException {
        assert user != null;
        assert value != null;

        // Reusing the user's existing row makes createOrUpdate update it instead of adding a
        // second entity for the same user.
        CredentialEntity entity = credentialDao.getByUser(user);
        if (entity == null) {
            entity = new CredentialEntity();
        }

        entity.setAccessToken(value.getAccessToken());
        entity.setRefreshToken(value.getRefreshToken());
        entity.setExpirationTimeMilliseconds(value.getExpirationTimeMilliseconds());
        // Required for a new entity; for an existing one it writes back the same user.
        entity.setUser(user);
        credentialDao.createOrUpdate(entity);

        return this;
    }

    @Override
    public Collection<StoredCredential> values() throws IOException {
        // A user removed between keySet and get would put null into the result.
        final Set<String> keys = keySet();
        final Collection<StoredCredential> values = new HashSet<StoredCredential>();
        for (final String key : keys) {
            values.add(get(key));
        }

        return values;
    }
}
