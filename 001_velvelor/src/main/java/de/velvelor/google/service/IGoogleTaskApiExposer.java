package de.velvelor.google.service;

import com.google.api.services.tasks.Tasks;

/**
 * This interface provides the functionality to get the public Google Task Api.
 */
public interface IGoogleTaskApiExposer {

    /**
     * Returns the Google API Tasks client itself rather than mapped entities.
     */
    public Tasks getGoogleApi();
}
