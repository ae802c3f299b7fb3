package com.google.ads;

/**
 * Stand-in for the ad library's ad.
 */
public interface a_2 {
}
