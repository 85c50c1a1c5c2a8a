/*
 * An empty class with no fields or methods.
 */
package com.elbelix.launcher.pageview;

public class Customization {
}
