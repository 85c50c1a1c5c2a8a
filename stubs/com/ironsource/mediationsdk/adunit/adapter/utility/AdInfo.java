// Stand-in for the ironSource ad info; the stand-in SDK never fills an ad, so none is ever made.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
