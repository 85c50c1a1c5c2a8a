// Stand-in for the AppLovin MAX ad type; the stand-in SDK never fills an ad, so none is ever made.
package com.applovin.mediation;

public interface MaxAd {
}
