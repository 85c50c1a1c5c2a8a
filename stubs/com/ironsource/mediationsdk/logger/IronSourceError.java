// Stand-in for the ironSource error that the stand-in SDK reports when a load is not filled.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

    private final String errorMessage;

    /**
     * This error has no code, unlike ironSource's error, which also carries an error code.
     */
    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
