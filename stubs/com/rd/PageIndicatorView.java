// Stand-in for com.rd.PageIndicatorView (the PageIndicatorView library), which no registry here serves: a plain, empty view.
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // Indicator attributes are not read and no dots are drawn, unlike the library's view.
        super(context, attrs);
    }
}
