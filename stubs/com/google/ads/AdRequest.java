// Stand-in for the ad SDK's AdRequest (stubs/, see README): carries nothing.
package com.google.ads;

public class AdRequest {
}
