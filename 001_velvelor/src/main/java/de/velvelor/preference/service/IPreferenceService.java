/*
 * Loads, saves and clears preference beans by their class, with a cache that can be emptied
 * separately.
 */
package de.velvelor.preference.service;

import de.velvelor.preference.entity.AbstractPref;

public interface IPreferenceService {

   public void clearCache();

   public void clearPreferences();

   public <T extends AbstractPref> T getPreferenes(Class<T> type);

   public <T extends AbstractPref> void savePreferences(T prefBean);

}
