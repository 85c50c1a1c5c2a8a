// Stand-in for the AppLovin MAX SDK configuration handed to the initialisation listener; it carries nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
