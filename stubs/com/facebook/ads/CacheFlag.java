// Stand-in for the Facebook Audience Network SDK (not served): only what the app calls. No ad ever fills.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
