package com.google.ads;

/**
 * Stand-in for the ad library's listener: a(ad) an ad was received, a(ad, error) none came,
 * b, c and d the screen and app events.
 */
public interface c_2 {
	void a(a_2 ad);

	void a(a_2 ad, e_2 error);

	void b(a_2 ad);

	void c(a_2 ad);

	void d(a_2 ad);
}
