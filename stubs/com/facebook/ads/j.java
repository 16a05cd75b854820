// Stand-in for the Facebook Audience Network ad listener, under the name the app's code uses:
// a(ad) when an ad has loaded, a(ad, error) when it could not; h tells none of the others.
package com.facebook.ads;

public interface j {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
