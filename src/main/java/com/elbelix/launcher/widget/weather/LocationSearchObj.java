package com.elbelix.launcher.widget.weather;

/**
 * An empty class with no fields or methods.
 */
public class LocationSearchObj {
}
