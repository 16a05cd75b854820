// Stand-in for the Facebook Audience Network ad type, under the name the app's code uses for it.
package com.facebook.ads;

public interface a_2 {
}
