/*
 * Checked exception carrying the hidden fields of the second-factor form, which
 * GoogleTaskAuthenticator.authenticate2ndFactor later reads back to submit the pin.
 */
package de.velvelor.google.exception;

import java.util.Map;

public class SecondFactorRequiredException extends Exception {

    private Map<String, String> secondFactorForm;

    public SecondFactorRequiredException(final Map<String, String> secondFactorForm) {
        this.secondFactorForm = secondFactorForm;
    }

    public Map<String, String> getSecondFactorForm() {
        return secondFactorForm;
    }

}
