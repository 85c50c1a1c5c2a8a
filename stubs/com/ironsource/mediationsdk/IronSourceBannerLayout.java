// Stand-in for the ironSource banner view, which no registry here serves: an empty frame whose loads are never filled.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {

    private BannerListener bannerListener;
    private LevelPlayBannerListener levelPlayBannerListener;

    IronSourceBannerLayout(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        levelPlayBannerListener = listener;
    }

    void onLoadFailed(IronSourceError error) {
        if (bannerListener != null) {
            bannerListener.onBannerAdLoadFailed(error);
        }
        if (levelPlayBannerListener != null) {
            levelPlayBannerListener.onAdLoadFailed(error);
        }
    }
}
