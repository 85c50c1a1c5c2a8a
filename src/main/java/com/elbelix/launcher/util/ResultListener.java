/*
 * A single callback, onResult, with no arguments and no return value.
 */
package com.elbelix.launcher.util;

public interface ResultListener {
    void onResult();
}
