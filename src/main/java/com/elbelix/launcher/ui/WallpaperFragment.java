/*
 * Shows the theme's wallpaper preview, a button that opens the activity's wallpaper chooser, and a
 * second button set up from the cached server JSON. On start, the wallpaper block under
 * require_launcher supplies a companion app's package, store link, texts and images. Clicking that
 * button launches the app if it is installed, or else shows a download dialog. The activity's
 * banner view is hidden while the dialog is open and shown again on any dismissal. getInstance
 * hands out a shared instance, which is updated on resume.
 */
package com.elbelix.launcher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.elbelix.launcher.MainActivity;
import com.melvitia.dogwowcutegraytheme.one.R;

import org.json.JSONObject;

public class WallpaperFragment extends Fragment {

    /**
     * Shared instance; onResume points it at the resumed fragment, and onDestroy clears it only if
     * it still refers to this one.
     */
    private static WallpaperFragment instance;
    private View rootView;
    private MainActivity activity;

    public static WallpaperFragment getInstance() {
        if (instance == null) instance = new WallpaperFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        rootView = inflater.inflate(R.layout.main_wallpaper, container, false);
        ImageView img = rootView.findViewById(R.id.img);
        // The preview image is whatever MainActivity.getImageDrawable returns for that name,
        // loaded by Glide.
        Glide.with(activity).load(activity.getImageDrawable("wallpaper_home_209")).into(img);
        rootView.findViewById(R.id.btApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallpaper type chooser is a view in the activity layout, not in this
                // fragment, so it is looked up through the activity.
                activity.findViewById(R.id.wallpaper_choose_type).setVisibility(View.VISIBLE);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registering here means getInstance returns the fragment that is actually on screen,
        // even if another one was created first.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so the button text and target follow the current cached JSON.
        xulyDataServerJSON(MainActivity.readDataServerOffline(activity));
    }

    /**
     * All seven keys are required: a missing one throws, the stack trace is printed, and the
     * button keeps whatever text and listener it had.
     */
    private void xulyDataServerJSON(JSONObject json) {
        try {
            JSONObject requireWallpaper = json.getJSONObject("require_launcher").getJSONObject("wallpaper");
            String url_store = requireWallpaper.getString("url_store");
            String title = requireWallpaper.getString("title");
            String description = requireWallpaper.getString("description");
            String packagename = requireWallpaper.getString("packagename");
            String icon = requireWallpaper.getString("icon");
            String thumbai = requireWallpaper.getString("thumbai");
            String buttonName = requireWallpaper.getString("button_name");
            Button btMoreWallpaper = rootView.findViewById(R.id.btMoreWallpaper);
            btMoreWallpaper.setText(buttonName);
            btMoreWallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, not when the JSON is read, so installing the app
                    // between visits changes what a click does.
                    if (isAppInstalled(packagename)) {
                        try {
                            // Any failure to launch the installed app is only logged.
                            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packagename);
                            activity.startActivity(launchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        View dialogView = activity.getLayoutInflater().inflate(R.layout.popup_wallpaper_download, null);
                        dialogBuilder.setView(dialogView);
                        AlertDialog alertDialog = dialogBuilder.create();
                        // Runs on every dismissal, whether from the close button, the download
                        // button or the back key, so the banner hidden before show comes back; a
                        // missing banner view is ignored.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                try {
                                    activity.findViewById(R.id.rootAdBannerApplovin).setVisibility(View.VISIBLE);
                                } catch (Exception e) {

                                }
                            }
                        });
                        TextView txt_title = dialogView.findViewById(R.id.wall_popup_txt_title);
                        TextView wall_popup_txt_description = dialogView.findViewById(R.id.wall_popup_txt_description);
                        ImageView wall_popup_img_thumb = dialogView.findViewById(R.id.wall_popup_img_thumb);
                        ImageView wall_popup_img_icon = dialogView.findViewById(R.id.wall_popup_img_icon);
                        View wall_popup_btn_close = dialogView.findViewById(R.id.wall_popup_btn_close);
                        Button wall_popup_btn_download = dialogView.findViewById(R.id.wall_popup_btn_download);
                        txt_title.setText(title);
                        wall_popup_txt_description.setText(description);
                        // Icon and thumbnail are URL strings from the JSON, loaded by Glide.
                        Glide.with(activity).load(icon).into(wall_popup_img_icon);
                        Glide.with(activity).load(thumbai).into(wall_popup_img_thumb);
                        wall_popup_btn_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        // This button text is fixed here rather than taken from the JSON.
                        wall_popup_btn_download.setText("Download for free");
                        wall_popup_btn_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening the store link may fail if no app handles it; the error
                                // is logged and the dialog is dismissed either way.
                                try {
                                    Uri uri = Uri.parse(url_store);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                alertDialog.dismiss();
                            }
                        });
                        try {
                            // Hidden just before show and restored by the dismiss listener; a
                            // missing banner view is ignored.
                            activity.findViewById(R.id.rootAdBannerApplovin).setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                        }
                        alertDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same presence check as in HomeFragment: NameNotFoundException means not installed and gives
     * false.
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
}
