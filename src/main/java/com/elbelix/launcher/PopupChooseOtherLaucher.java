/*
 * Fills and shows a choose-launcher popup whose views already sit hidden in MainActivity's layout.
 * showPopup sets a header row for one featured launcher package and uses isAppInstalled to decide
 * whether that row applies a theme or opens a store page. It then builds a DataModel for each
 * package in the given list, binds them to a ListView through CustomAdapter, and fades the popup
 * in. Each click path first calls activity.closePopupChooseLauncher(null) and then may start an
 * activity.
 */
package com.elbelix.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.ArrayList;

public class PopupChooseOtherLaucher {

    /**
     * One list row: the package used for the icon lookup and for applying the launcher, and the
     * display label. showPopup fills both before adding the row.
     */
    public static class DataModel {
        public String packageLaucher;
        public String nameLaucher;
    }

    /**
     * A BitmapDrawable hands back its own bitmap without drawing. Any other drawable is rendered
     * into a new ARGB_8888 bitmap at its intrinsic size, with bounds set to the full canvas.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size reports -1, and createBitmap needs sides of at least
        // 1, so each side is clamped. A -1 by -1 drawable yields a 1x1 bitmap.
        Bitmap mutableBitmap = Bitmap.createBitmap(width > 0 ? width : 1, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return mutableBitmap;
    }

    /**
     * Binds DataModel rows to the item_other_laucher layout, showing each label and the icon of
     * the named package.
     */
    public static class CustomAdapter extends ArrayAdapter<DataModel> {

        private ArrayList<DataModel> dataSet;
        Context mContext;

        // View lookup cache
        private static class ViewHolder {
            TextView txtName;
            ImageView imgApp;
        }

        public CustomAdapter(ArrayList<DataModel> data, Context context) {
            super(context, R.layout.item_other_laucher, data);
            this.dataSet = data;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            DataModel dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            ViewHolder viewHolder; // view lookup cache stored in tag

            // A null convertView means there is no recycled row. The row is inflated and its child
            // views are stored in a ViewHolder tag, so a reused row skips findViewById.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_other_laucher, parent, false);
                viewHolder.txtName = convertView.findViewById(R.id.item_other_name);
                viewHolder.imgApp = convertView.findViewById(R.id.item_other_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtName.setText(dataModel.nameLaucher);
            // The icon is read from PackageManager each time a row is bound. If the lookup throws,
            // the error is swallowed and the ImageView keeps whatever it showed before.
            try {
                // get icon app
                Drawable drawableIconApp = mContext.getPackageManager().getApplicationIcon(dataModel.packageLaucher);
                Bitmap bitmap = drawableToBitmap(drawableIconApp);
                viewHolder.imgApp.setImageBitmap(bitmap);
            } catch (Exception ignored) {
            }
            return convertView;
        }
    }

    /**
     * Must run on the UI thread once the activity's layout holds the popup views, since every view
     * is found with activity.findViewById. packageMyLauncherNo1 picks the header row, and
     * listLaucherSon gives the packages listed below it, in order.
     */
    public static void showPopup(final MainActivity activity, ArrayList<String> listLaucherSon, String packageMyLauncherNo1, String versionMyLauncher) {
        // itemLayout popup My Launcher
        TextView txtName = activity.findViewById(R.id.item_mylaucher_name);
        // Only these three package names set a custom title and image; any other value leaves the
        // header as the layout defines it.
        if (packageMyLauncherNo1.equals("com.launcher.ios11.iphonex")) {
            txtName.setText("Phone 14 Launcher");
            Picasso.get().load(R.drawable.my_run_1).into((ImageView) activity.findViewById(R.id.item_mylaucher_img));
        } else if (packageMyLauncherNo1.equals("com.xos.iphonex.iphone.applelauncher")) {
            txtName.setText("Launcher iPhone");
            Picasso.get().load(R.drawable.my_run_2).into((ImageView) activity.findViewById(R.id.item_mylaucher_img));
        } else if (packageMyLauncherNo1.equals("com.launcher.launcher2022")) {
            txtName.setText("Launcher 2023");
            Picasso.get().load(R.drawable.my_run_3).into((ImageView) activity.findViewById(R.id.item_mylaucher_img));
        }

        final View btInstallMyLauncher = activity.findViewById(R.id.btInstallMyLauncher);
        // When the launcher is installed, the install button is hidden and the whole header row,
        // the button's parent, becomes the tap target.
        if (isAppInstalled(activity.getApplicationContext(), packageMyLauncherNo1)) {
            btInstallMyLauncher.setVisibility(View.GONE);
            ((View)btInstallMyLauncher.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.closePopupChooseLauncher(null);
                    // su dung
                    try {
                        // setPackage sends the fixed theme action only to the featured launcher.
                        // The extras pass this app's package name, its label and flags for which
                        // theme parts to use.
                        Intent intent = new Intent("com.launcher.ios11.iphonex.THEME");
                        intent.setPackage(packageMyLauncherNo1);
                        intent.putExtra("packageName", activity.getApplicationContext().getPackageName());
                        intent.putExtra("label", activity.getApplicationContext().getString(R.string.app_name));
                        intent.putExtra("settings", true);
                        intent.putExtra("usingFont", true);
                        intent.putExtra("usingWallpaper", true);
                        intent.putExtra("usingLayout", true);
                        intent.putExtra("usingBack", true);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageMyLauncherNo1));
                        activity.startActivity(intent);
                    }
                }
            });
        }
        else {
            // When the launcher is not installed, only the install button reacts, and it opens the
            // store details page for the package.
            btInstallMyLauncher.setVisibility(View.VISIBLE);
            btInstallMyLauncher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.closePopupChooseLauncher(null);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageMyLauncherNo1));
                        activity.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });

            ((View)btInstallMyLauncher.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        // listview
        ListView listView = activity.findViewById(R.id.listview_other);
        // Each row's label starts as a generic fallback. Any exception from the info or label
        // lookup is caught, so the row then keeps that fallback.
        ArrayList<DataModel> dataModels=new ArrayList<>();
        for(int i=0; i<listLaucherSon.size(); i++) {
            DataModel dm = new DataModel();
            dm.packageLaucher = listLaucherSon.get(i);
            String name = "Laucher Android";
            try {
                final PackageManager pm = activity.getPackageManager();
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(dm.packageLaucher, PackageManager.GET_META_DATA);
                } catch (Exception e) {
                    ai = null;
                }
                name = (String) pm.getApplicationLabel(ai);
            } catch (Exception ignored) {
            }
            dm.nameLaucher = name;
            dataModels.add(dm);
        }

        CustomAdapter adapter = new CustomAdapter(dataModels, activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.closePopupChooseLauncher(null);
                // dataModels is the same list that backs the adapter, so position maps straight to
                // the tapped row. applyLauncher may return null, and then nothing is started.
                DataModel dataModel= dataModels.get(position);
                Intent lauIntent = LauncherHelper.applyLauncher(activity, dataModel.packageLaucher, dataModel.nameLaucher);
                if (lauIntent != null) {
                    activity.startActivity(lauIntent);
                }
            }
        });

        // show popup
        View popup_choose_launcher = activity.findViewById(R.id.popup_choose_launcher);
        // Fades in over 300 ms from transparent to opaque with a decelerating curve. Calling
        // setAnimation before setting VISIBLE makes it play on the next draw.
        Animation alphaAnimation1 = new AlphaAnimation(0, 1);
        alphaAnimation1.setInterpolator(new DecelerateInterpolator());
        alphaAnimation1.setDuration(300);
        AnimationSet animationSetOpen = new AnimationSet(false);
        animationSetOpen.addAnimation(alphaAnimation1);
        popup_choose_launcher.setAnimation(animationSetOpen);
        popup_choose_launcher.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when PackageManager finds the package and false on NameNotFoundException; any
     * other exception is not caught here.
     */
    private static boolean isAppInstalled(Context ct, String packName) {
        PackageManager pm = ct.getPackageManager();
        try {
            pm.getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
