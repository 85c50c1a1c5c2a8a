// Stand-in for the ironSource banner size; only the smart size is used, and no banner is ever filled.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize SMART = new ISBannerSize();

    /**
     * The flag is ignored here, while the real size records it.
     */
    public void setAdaptive(boolean adaptive) {
    }
}
