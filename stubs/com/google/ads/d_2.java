package com.google.ads;

/**
 * Stand-in for the ad library's ad request.
 */
public class d_2 {
}
