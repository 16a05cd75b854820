// Stand-in for the Facebook Audience Network error: getErrorMessage() is its text.
package com.facebook.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
