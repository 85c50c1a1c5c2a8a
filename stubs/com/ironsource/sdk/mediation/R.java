// Stand-in for the R class of the ironSource SDK's resources; as in a merged build, its drawable is the app's ic_launcher.
package com.ironsource.sdk.mediation;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = com.melvitia.dogwowcutegraytheme.one.R.drawable.ic_launcher;
    }
}
