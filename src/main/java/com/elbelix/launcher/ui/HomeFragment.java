/*
 * Shows the theme's home page: a five-image intro pager and a main button whose label, text and
 * action come from the cached server JSON. onCreateView inflates the layout and sets default
 * listeners. onStart then reads the JSON through MainActivity.readDataServerOffline, and
 * xulyDataServerJSON checks which listed launchers are installed and how new they are. From that
 * it picks one of three button states: choose a launcher, update it, or apply the theme to it. The
 * chosen package and the list of installed supported launchers stay in fields for the
 * choose-other-launcher popup. getInstance hands out one shared instance, which is cleared when
 * that instance is destroyed.
 */
package com.elbelix.launcher.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.squareup.picasso.Picasso;
import com.elbelix.launcher.HomeAdapter;
import com.elbelix.launcher.LauncherHelper;
import com.elbelix.launcher.MainActivity;
import com.elbelix.launcher.PopupChooseOtherLaucher;
import com.elbelix.launcher.PopupInfoOtherLaucher;
import com.elbelix.launcher.pageview.Customization;
import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private View rootView;
    private TextView txtHello;
    private CheckBox checkBoxFont, checkBoxBGIcon;
    private MainActivity activity;
    private Button button;
    private String nameMyLauncherNo1;
    private PageIndicatorView pageIndicatorView;
    /**
     * Shared instance returned by getInstance; onDestroy clears it only while it still points at
     * the fragment being destroyed, so a newer instance is not dropped.
     */
    private static HomeFragment instance;
    /**
     * Installed packages from LauncherHelper.listSupport; it stays empty unless the JSON allows
     * other launchers, and it is passed to the choose-other popup.
     */
    private ArrayList<String> listLaucherOther = new ArrayList<>();
    private Customization customization;
    /**
     * Package that the update and apply actions target: first the JSON's package_push_install
     * value, then replaced by an installed accepted launcher if one is found.
     */
    private String packageMyLauncherNo1;

    /**
     * Creates the fragment on first call and returns that same object until onDestroy clears it.
     */
    public static HomeFragment getInstance() {
        if (instance == null) instance = new HomeFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        rootView = inflater.inflate(R.layout.main_home, container, false);
        button = rootView.findViewById(R.id.btApply);
        txtHello = rootView.findViewById(R.id.txtIntroMain);
        checkBoxFont = rootView.findViewById(R.id.checkBoxFontTheme);
        checkBoxBGIcon = rootView.findViewById(R.id.checkBoxBGIcon);
        // Default apply action: sends the theme action with this app's package and label but no
        // target package; xulyDataServerJSON replaces this listener on the same button once the
        // JSON has been read.
        rootView.findViewById(R.id.btApply).setOnClickListener(v -> {
            Intent receiver = new Intent("com.launcher.ios11.iphonex.THEME");
            receiver.putExtra("packageName", activity.getApplicationContext().getPackageName());
            receiver.putExtra("label", getString(R.string.app_name));
            receiver.putExtra("settings", true);
            startActivity(receiver);
        });
        rootView.findViewById(R.id.btMoreTheme).setOnClickListener(v -> {
            // A failure to open the store page, such as no app to handle the link, is caught and
            // ignored.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                startActivity(intent);
            } catch (Exception e) {
            }
        });
        customization = new Customization();
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        // Runs on every start, not only on creation, so the button state is recomputed each time
        // the fragment becomes visible again, for example after the user installs or updates a
        // launcher.
        super.onStart();
        requestAPI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    private void requestAPI() {
        xulyDataServerJSON(MainActivity.readDataServerOffline(activity));
    }

    /**
     * Returns, in listSupport order, each supported launcher package that isAppInstalled reports
     * as present; empty when none is installed.
     */
    private ArrayList<String> isInstallLaucherOther() {
        ArrayList<String> listLaucherInstalled = new ArrayList<>();
        for (int i = 0; i < LauncherHelper.listSupport.length; i++) {
            String pkg = LauncherHelper.listSupport[i];
            if (isAppInstalled(pkg)) {
                listLaucherInstalled.add(pkg);
            }
        }
        return listLaucherInstalled;
    }

    /**
     * Required keys are read with getString or getJSONArray, which throw when a key is absent, and
     * version strings go through Integer.parseInt. A missing key or non-numeric version therefore
     * aborts the whole method in the outer catch, and the screen keeps the state set in
     * onCreateView.
     */
    private void xulyDataServerJSON(JSONObject json) {
        try {
            JSONObject requireLauncher = json.getJSONObject("require_launcher");
            String messageIntro = requireLauncher.getString("message");
            String messageUpdate = requireLauncher.getString("message_update_launcher");
            String nameLauncherNo1 = requireLauncher.getString("name_button_select_launcher");
            // This value, the parsed require_version_launcher and link_push_install are not
            // stored; reading them only makes the method stop when those keys are missing or the
            // version is not a number.
            requireLauncher.getString("name_button_install");
            String nameButtonApply = requireLauncher.getString("name_button_apply");
            String nameButtonUpdate = requireLauncher.getString("name_button_update_launcher");
            String packageMyLauncherNo1 = requireLauncher.getString("package_push_install");
            Integer.parseInt(requireLauncher.getString("require_version_launcher"));
            requireLauncher.getString("link_push_install");
            this.packageMyLauncherNo1 = packageMyLauncherNo1;
            // Defaults to 1, so other launchers are listed when support_other_launchers is missing
            // or not an integer; any other number leaves listLaucherOther unchanged.
            int isSupportLaunherOther = 1;
            try {
                isSupportLaunherOther = Integer.parseInt(requireLauncher.getString("support_other_launchers"));
            } catch (Exception e) {
            }
            if (isSupportLaunherOther == 1) {
                listLaucherOther = isInstallLaucherOther();
            }
            // Each entry needs package, name and a numeric require_version_launcher; one bad entry
            // aborts the whole method.
            JSONArray acceptLauncher = requireLauncher.getJSONArray("accept_launcher");
            ArrayList<InfoLauncherRun> listLaucherAccept = new ArrayList<>();
            for (int i = 0; i < acceptLauncher.length(); i++) {
                JSONObject object = acceptLauncher.getJSONObject(i);
                InfoLauncherRun info = new InfoLauncherRun();
                info.packageName = object.getString("package");
                info.launcherName = object.getString("name");
                info.version = Integer.parseInt(object.getString("require_version_launcher"));
                listLaucherAccept.add(info);
            }
            // 0: no accepted launcher installed, 1: installed but outdated, 2: installed and up to date
            int stateButton = 0;
            // Once an up-to-date launcher is found the state stays 2 and later entries are
            // skipped, but a state of 1 can still be replaced by a later installed entry. Example:
            // A installed at version 5 needing 6 gives state 1 and package A; B installed at 10
            // needing 8 then gives state 2 and package B.
            for (int i = 0; i < listLaucherAccept.size(); i++) {
                InfoLauncherRun info = listLaucherAccept.get(i);
                if (isAppInstalled(info.packageName) && stateButton < 2) {
                    packageMyLauncherNo1 = info.packageName;
                    if (getVersionCodeAppInstalled(info.packageName) >= info.version) {
                        stateButton = 2;
                    } else stateButton = 1;
                }
            }
            // If no accepted launcher is installed, this is still package_push_install, so the
            // popup and later actions use that package.
            this.packageMyLauncherNo1 = packageMyLauncherNo1;
            // The choose-other button is shown in every state, even when listLaucherOther is
            // empty.
            checkShowButtonChooseLauncherOther();
            button.setVisibility(View.VISIBLE);
            txtHello.setVisibility(View.VISIBLE);
            // State 0: show the intro message and let the user pick a launcher through the popup.
            if (stateButton == 0) {
                txtHello.setText(messageIntro);
                button.setText(nameLauncherNo1);
                button.setOnClickListener(v -> chooseLauncherOther());
            } else if (stateButton == 1) {
                button.setText(nameButtonUpdate);
                txtHello.setText(messageUpdate);
                // Copied into a final local because the lambda cannot capture the reassigned local
                // variable.
                String finalPackageMyLauncherNo = packageMyLauncherNo1;
                button.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + finalPackageMyLauncherNo));
                    startActivity(intent);
                });
            } else {
                // State 2: the intro text is hidden and the button sends the theme action straight
                // to the installed launcher, with the usingFont, usingWallpaper, usingLayout and
                // usingBack flags set.
                txtHello.setVisibility(View.GONE);
                button.setText(nameButtonApply);
                String finalPackageMyLauncherNo1 = packageMyLauncherNo1;
                button.setOnClickListener(v -> {
                    try {
                        Intent receiver = new Intent("com.launcher.ios11.iphonex.THEME");
                        receiver.setPackage(finalPackageMyLauncherNo1);
                        receiver.putExtra("packageName", activity.getApplicationContext().getPackageName());
                        receiver.putExtra("label", getString(R.string.app_name));
                        receiver.putExtra("settings", true);
                        receiver.putExtra("usingFont", true);
                        receiver.putExtra("usingWallpaper", true);
                        receiver.putExtra("usingLayout", true);
                        receiver.putExtra("usingBack", true);
                        startActivity(receiver);
                    } catch (Exception e) {
                        // If the launcher cannot take the intent, the user is sent to its store
                        // page instead.
                        e.printStackTrace();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + finalPackageMyLauncherNo1));
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Makes the other-launcher button visible and clickable; its click listener is set in
     * initViews.
     */
    private void checkShowButtonChooseLauncherOther() {
        View btLauncherOther = rootView.findViewById(R.id.btLauncherMoreApply);
        btLauncherOther.setVisibility(View.VISIBLE);
        btLauncherOther.setClickable(true);
        btLauncherOther.requestLayout();
    }

    public void chooseLauncherOther() {
        PopupChooseOtherLaucher.showPopup(activity, listLaucherOther, packageMyLauncherNo1, nameMyLauncherNo1);
    }

    public void infoChooseLauncherOther() {
        PopupInfoOtherLaucher.showPopup(activity);
    }

    /**
     * Presence check only: NameNotFoundException means not installed and gives false, and the
     * returned info is discarded.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns 0 for a missing package, which is below any positive required version; in
     * xulyDataServerJSON it is only called after isAppInstalled has succeeded.
     */
    private int getVersionCodeAppInstalled(String packageName) {
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Builds the intro pager and wires the info and choose-other buttons; it needs rootView, so it
     * runs after inflation in onCreateView.
     */
    private void initViews() {
        HomeAdapter pagerAdapter = new HomeAdapter();
        pagerAdapter.setData(createPageList());
        ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        pageIndicatorView = rootView.findViewById(R.id.pageIndicatorView);
        rootView.findViewById(R.id.infoChooseLauncherOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoChooseLauncherOther();
            }
        });
        rootView.findViewById(R.id.btLauncherMoreApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLauncherOther();
            }
        });
    }

    /**
     * Five pages in fixed order, one per intro drawable.
     */
    private List<View> createPageList() {
        List<View> pageList = new ArrayList<>();
        pageList.add(createPageView(1));
        pageList.add(createPageView(2));
        pageList.add(createPageView(3));
        pageList.add(createPageView(4));
        pageList.add(createPageView(5));
        return pageList;
    }

    private View createPageView(int index) {
        // Inflated without a parent, so root layout params from the XML are not applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_intro, null);
        ImageView imageView = view.findViewById(R.id.img_intro_view);
        // The index selects one of img_1 to img_5, loaded by Picasso; any other index returns the
        // page with no image.
        switch (index) {
            case 1:
                Picasso.get().load(R.drawable.img_1).into(imageView);
                break;
            case 2:
                Picasso.get().load(R.drawable.img_2).into(imageView);
                break;
            case 3:
                Picasso.get().load(R.drawable.img_3).into(imageView);
                break;
            case 4:
                Picasso.get().load(R.drawable.img_4).into(imageView);
                break;
            case 5:
                Picasso.get().load(R.drawable.img_5).into(imageView);
                break;
        }
        return view;
    }

    /**
     * One accept_launcher entry from the JSON, with the minimum versionCode compared in the state
     * loop.
     */
    class InfoLauncherRun {
        String packageName;
        String launcherName;
        int version;
    }
}
