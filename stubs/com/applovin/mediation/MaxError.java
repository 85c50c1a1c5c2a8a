// Stand-in for the AppLovin MAX error that the stand-in SDK reports when a load is not filled.
package com.applovin.mediation;

public class MaxError {
}
