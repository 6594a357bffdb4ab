/*
 * Stand-in for the AdMob banner library's AdRequest: a request with no targeting.
 */
package com.google.ads;

public class AdRequest {
}
