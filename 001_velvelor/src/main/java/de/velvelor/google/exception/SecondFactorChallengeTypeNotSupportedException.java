/*
 * Checked exception for a second-factor challenge type that is not handled; it keeps the type for
 * callers and names it in the message.
 */
package de.velvelor.google.exception;

public class SecondFactorChallengeTypeNotSupportedException extends Exception {

    private final String challengeType;

    public SecondFactorChallengeTypeNotSupportedException(String challengeType) {
        super("The challenge type '" + challengeType + "' is not supported");
        this.challengeType = challengeType;
    }

    public String getChallengeType() {
        return this.challengeType;
    }
}
