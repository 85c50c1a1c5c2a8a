// Stand-in for the UMP form error; the stand-in never fails, so none is ever made.
package com.google.android.ump;

public abstract class FormError {

    public abstract String getMessage();
}
