/*
 * Robolectric tests of the home page's launcher flow. Each test writes theme data with
 * MainActivity.writeToFile and installs packages through the shadow package manager before the
 * activity starts. The tests check the intro and button texts shown when there is no accepted
 * launcher, an outdated one, or a current one. They also check what the apply button or the
 * chooser of other launchers starts. Finally they check that the info popup lists
 * LauncherHelper.listSupport in order.
 */
package com.elbelix.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelix.launcher.ui.HomeFragment;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * DATA names this package as the accepted launcher, as package_push_install and in
     * accept_launcher.
     */
    private static final String PHONE = "com.launcher.ios11.iphonex";
    /**
     * Not in accept_launcher, so this package can only appear in the chooser of other launchers.
     */
    private static final String NOVA = "com.teslacoilsw.launcher";
    /**
     * Written with single quotes for readability. The replace call turns them into the double
     * quotes JSON needs. The accepted launcher requires version 10, and support_other_launchers is
     * 1.
     */
    private static final String DATA = ("{'require_launcher': {'message': 'Get the launcher', 'message_update_launcher': 'Update the launcher',"
            + " 'name_button_select_launcher': 'Choose', 'name_button_install': 'Install', 'name_button_apply': 'Apply',"
            + " 'name_button_update_launcher': 'Update', 'package_push_install': '" + PHONE + "', 'require_version_launcher': '10',"
            + " 'link_push_install': 'https://example.org', 'support_other_launchers': '1',"
            + " 'accept_launcher': [{'package': '" + PHONE + "', 'name': 'Phone Launcher', 'require_version_launcher': '10'}]}}").replace('\'', '"');

    /**
     * Changing this field before start changes what start writes. JUnit creates a new test
     * instance for each test, so the change does not carry over.
     */
    private String data = DATA;

    /**
     * The order is needed: Phone.app resets the page singletons and starts the providers, the data
     * file is written, packages are installed, and only then is the activity set up. This way the
     * home page reads this data when it first builds its views.
     */
    private MainActivity start(PackageInfo... installed) throws Exception {
        Context context = Phone.app();
        MainActivity.writeToFile(data, context);
        for (PackageInfo info : installed) {
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PackageInfo installed(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        return info;
    }

    private static TextView home(int id) {
        // Reads from the HomeFragment singleton, which exists only after start has set up the
        // activity.
        return HomeFragment.getInstance().getView().findViewById(id);
    }

    @Test
    public void noAcceptedLauncherShowsIntroAndChooserOfInstalledSupportedLaunchers() throws Exception {
        // The notes package is installed but is not a supported launcher, so the chooser count
        // below must be 1, not 2.
        MainActivity activity = start(installed(NOVA, 1), installed("com.example.notes", 1));
        assertEquals("Get the launcher", home(R.id.txtIntroMain).getText().toString());
        assertEquals("Choose", home(R.id.btApply).getText().toString());

        home(R.id.btApply).performClick();
        View popup = activity.findViewById(R.id.popup_choose_launcher);
        assertEquals(View.VISIBLE, popup.getVisibility());
        ListView list = activity.findViewById(R.id.listview_other);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(NOVA, ((PopupChooseOtherLaucher.DataModel) list.getAdapter().getItem(0)).packageLaucher);

        // Picking the row must send the icon theme intent with this app as the theme package and
        // close the popup.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.teslacoilsw.launcher.APPLY_ICON_THEME", started.getAction());
        assertEquals(NOVA, started.getPackage());
        assertEquals(activity.getPackageName(), started.getStringExtra("com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE"));
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void chooserListsNoOtherLaunchersWhenTheThemeDataDoesNotSupportThem() throws Exception {
        // The match relies on the exact text after quote conversion. If it failed to match,
        // support would stay on and the count check below would fail.
        data = DATA.replace("\"support_other_launchers\": \"1\"", "\"support_other_launchers\": \"0\"");
        MainActivity activity = start(installed(NOVA, 1));

        home(R.id.btLauncherMoreApply).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popup_choose_launcher).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview_other)).getAdapter().getCount());
    }

    @Test
    public void outdatedAcceptedLauncherOffersItsUpdateInTheStore() throws Exception {
        // Version 9 is below the required 10, so the page asks for an update and the button opens
        // the launcher's store page.
        MainActivity activity = start(installed(PHONE, 9));
        assertEquals("Update the launcher", home(R.id.txtIntroMain).getText().toString());
        assertEquals("Update", home(R.id.btApply).getText().toString());

        home(R.id.btApply).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + PHONE, started.getDataString());
    }

    @Test
    public void upToDateAcceptedLauncherGetsTheThemeIntent() throws Exception {
        // Version 10 equals the requirement, which counts as current: the intro is hidden and the
        // button reads Apply.
        MainActivity activity = start(installed(PHONE, 10));
        assertEquals(View.GONE, home(R.id.txtIntroMain).getVisibility());
        assertEquals("Apply", home(R.id.btApply).getText().toString());

        home(R.id.btApply).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.launcher.ios11.iphonex.THEME", started.getAction());
        assertEquals(PHONE, started.getPackage());
        assertEquals(activity.getPackageName(), started.getStringExtra("packageName"));
        assertEquals("Dog Wow Cute Gray Theme", started.getStringExtra("label"));
        // With default false, a missing extra fails; the extra's name is the assertion message.
        for (String extra : new String[] {"settings", "usingFont", "usingWallpaper", "usingLayout", "usingBack"}) {
            assertTrue(extra, started.getBooleanExtra(extra, false));
        }
    }

    @Test
    public void infoPopupListsTheSupportedLaunchers() throws Exception {
        // No packages are installed, because the info list comes from LauncherHelper.listSupport,
        // not from what the phone has.
        MainActivity activity = start();
        home(R.id.infoChooseLauncherOther).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.popup_info_choose_launcher).getVisibility());

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listview_info_other)).getAdapter();
        String[] listed = new String[adapter.getCount()];
        for (int i = 0; i < listed.length; i++) {
            listed[i] = ((PopupInfoOtherLaucher.DataModelInfoLaucher) adapter.getItem(i)).packageLaucher;
        }
        // Array equality checks order as well as content.
        assertArrayEquals(LauncherHelper.listSupport, listed);
    }
}
