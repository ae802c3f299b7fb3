package com.google.ads;

/**
 * Stand-in for the ad library's error code.
 */
public class e_2 {
}
