/*
 * Builds the Intent that applies this theme app to a chosen third-party launcher. applyLauncher
 * first checks a few launchers that share one THEME action with a fixed set of extras. It then
 * looks the package up in a table of per-launcher actions and extras, and returns null for any
 * package it does not know. listSupport names the same seventeen packages as the two tables
 * together, in the same order.
 */
package com.elbelix.launcher;

import android.app.Activity;
import android.content.Intent;

import com.melvitia.dogwowcutegraytheme.one.R;

public class LauncherHelper {

    public static String[] listSupport = {
            "com.launcher.launcher2022",
            "com.launcher.ios11.iphonex",
            "com.xos.iphonex.iphone.applelauncher",
            "com.transsion.XOSLauncher",
            "com.transsion.hilauncher",
            "com.apusapps.launcher",
            "com.teslacoilsw.launcher",
            "com.microsoft.launcher",
            "com.gau.go.launcherex",
            "com.anddoes.launcher",
            "org.adw.launcher",
            "com.actionlauncher.playstore",
            "me.craftsapp.nlauncher",
            "com.mobint.hololauncher",
            "bitpit.launcher",
            "com.ss.squarehome2",
            "ginlemon.flowerfree"
    };

    // launchers that take the com.launcher.ios11.iphonex.THEME intent
    private static final String[] listMyLauncher = {
            "com.launcher.launcher2022",
            "com.launcher.ios11.iphonex",
            "com.xos.iphonex.iphone.applelauncher"
    };

    // launcher package, apply action (null: open the launcher), extra that carries this theme's package (null: none)
    private static final String[][] listApply = {
            {"com.transsion.XOSLauncher", null, null},
            {"com.transsion.hilauncher", null, null},
            {"com.apusapps.launcher", null, null},
            {"com.teslacoilsw.launcher", "com.teslacoilsw.launcher.APPLY_ICON_THEME", "com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE"},
            {"com.microsoft.launcher", null, null},
            {"com.gau.go.launcherex", "com.gau.go.launcherex.MyThemes.mythemeaction", "pkgname"},
            {"com.anddoes.launcher", "com.anddoes.launcher.SET_THEME", "com.anddoes.launcher.THEME_PACKAGE_NAME"},
            {"org.adw.launcher", "org.adw.launcher.SET_THEME", "org.adw.launcher.theme.NAME"},
            {"com.actionlauncher.playstore", null, "apply_icon_pack"},
            {"me.craftsapp.nlauncher", "me.craftsapp.nlauncher.SET_THEME", "me.craftsapp.nlauncher.THEME_PACKAGE_NAME"},
            {"com.mobint.hololauncher", "com.mobint.hololauncher.SET_THEME", "com.mobint.hololauncher.THEME_PACKAGE_NAME"},
            {"bitpit.launcher", "bitpit.launcher.APPLY_ICONS", "packageName"},
            {"com.ss.squarehome2", "com.ss.squarehome2.ACTION_APPLY_ICONPACK", "com.ss.squarehome2.EXTRA_ICONPACK"},
            {"ginlemon.flowerfree", "ginlemon.smartlauncher.setGSLTHEME", "package"}
    };

    /**
     * Returns the intent to start, or null in two cases. Either packageName is in neither table,
     * or a launcher without an apply action has no launch intent. Only the first matching row is
     * used.
     */
    public static Intent applyLauncher(Activity activity, String packageName, String name) {
        // Every extra below identifies the theme by this app's own package name.
        String packageTheme = activity.getApplicationContext().getPackageName();
        for (String packageMyLauncher : listMyLauncher) {
            if (packageMyLauncher.equals(packageName)) {
                // The launcher reads the theme label from app_name and the boolean flags below;
                // setPackage makes the intent explicit to that launcher only.
                Intent intent = new Intent("com.launcher.ios11.iphonex.THEME");
                intent.setPackage(packageName);
                intent.putExtra("packageName", packageTheme);
                intent.putExtra("label", activity.getString(R.string.app_name));
                intent.putExtra("settings", true);
                intent.putExtra("usingFont", true);
                intent.putExtra("usingWallpaper", true);
                intent.putExtra("usingLayout", true);
                intent.putExtra("usingBack", true);
                return intent;
            }
        }
        for (String[] apply : listApply) {
            if (!apply[0].equals(packageName)) {
                continue;
            }
            Intent intent;
            if (apply[1] == null) {
                // A null action means the launcher is only opened. getLaunchIntentForPackage gives
                // null when the package has no launchable activity, for example when it is not
                // installed.
                intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                // Example: org.adw.launcher yields action org.adw.launcher.SET_THEME, with
                // org.adw.launcher.theme.NAME set to this app's package.
                intent = new Intent(apply[1]);
                intent.setPackage(packageName);
            }
            // The null check covers a missing launch intent. For example,
            // com.actionlauncher.playstore is opened with apply_icon_pack set to this package when
            // it is installed.
            if (intent != null && apply[2] != null) {
                intent.putExtra(apply[2], packageTheme);
            }
            // Both packages here have a non-null action, so intent cannot be null at this point.
            if (packageName.equals("com.teslacoilsw.launcher")) {
                intent.putExtra("com.teslacoilsw.launcher.extra.ICON_THEME_TYPE", "GO");
            } else if (packageName.equals("com.gau.go.launcherex")) {
                intent.putExtra("type", 1);
            }
            return intent;
        }
        return null;
    }
}
