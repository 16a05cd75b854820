// Stand-in for the Facebook Audience Network error, under the name the app's code uses: b() is its text.
package com.facebook.ads;

public class c {

    private final String message;

    public c(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
