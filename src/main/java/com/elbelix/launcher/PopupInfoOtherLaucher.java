/*
 * Shows an information popup that lists a fixed set of launcher names. showPopup builds seventeen
 * DataModelInfoLaucher entries in display order, binds them to a ListView through CustomAdapter
 * and fades the popup in. Rows show only the name, with the icon slot hidden. No PackageManager
 * lookup is made, so the list is the same whether or not any of these packages is installed.
 */
package com.elbelix.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import com.melvitia.dogwowcutegraytheme.one.R;

import java.util.ArrayList;

public class PopupInfoOtherLaucher {

    /**
     * A list entry holding a display name and a package name; only the name reaches the screen.
     */
    public static class DataModelInfoLaucher {
        public String packageLaucher;
        public String nameLaucher;

        /**
         * The name argument comes first and the package second, the reverse of the order the
         * fields are declared in.
         */
        public DataModelInfoLaucher(String name, String pack) {
            this.nameLaucher = name;
            this.packageLaucher = pack;
        }
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap mutableBitmap = Bitmap.createBitmap(width > 0 ? width : 1, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return mutableBitmap;
    }

    /**
     * Binds entries to the shared item_other_laucher row layout and sets only the text of each
     * row.
     */
    public static class CustomAdapter extends ArrayAdapter<DataModelInfoLaucher> {

        private ArrayList<DataModelInfoLaucher> dataSet;
        Context mContext;

        // View lookup cache
        private static class ViewHolder {
            TextView txtName;
            ImageView imgApp;
        }

        public CustomAdapter(ArrayList<DataModelInfoLaucher> data, Context context) {
            super(context, R.layout.item_other_laucher, data);
            this.dataSet = data;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            DataModelInfoLaucher dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            ViewHolder viewHolder; // view lookup cache stored in tag

            // On first use the row is inflated and its views are cached in a ViewHolder tag. A
            // recycled row reads that tag back instead of searching its views again.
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

            // INVISIBLE rather than GONE keeps the icon's space in the row, so the names line up
            // as they do in the choose-launcher rows.
            viewHolder.imgApp.setVisibility(View.INVISIBLE);

            return convertView;
        }
    }

    /**
     * Must be called on the UI thread once the activity's layout holds listview_info_other and
     * popup_info_choose_launcher. Each call builds a new list and adapter, replacing any earlier
     * one.
     */
    public static void showPopup(final MainActivity activity) {
        // listview
        ArrayList<DataModelInfoLaucher> arrayList = new ArrayList<>();
        // Entries appear in the list in the order they are added here.
        arrayList.add(new DataModelInfoLaucher("Launcher 2024", "com.launcher.launcher2022"));
        arrayList.add(new DataModelInfoLaucher("Phone 15 Launcher", "com.launcher.ios11.iphonex"));
        arrayList.add(new DataModelInfoLaucher("Launcher xPhone", "com.xos.iphonex.iphone.applelauncher"));
        arrayList.add(new DataModelInfoLaucher("XOS Launcher", "com.transsion.XOSLauncher"));
        arrayList.add(new DataModelInfoLaucher("HiOS Launcher", "com.transsion.hilauncher"));
        arrayList.add(new DataModelInfoLaucher("APUS Launcher", "com.apusapps.launcher"));
        arrayList.add(new DataModelInfoLaucher("Nova Launcher", "com.teslacoilsw.launcher"));
        arrayList.add(new DataModelInfoLaucher("Microsoft Launcher", "com.microsoft.launcher"));
        arrayList.add(new DataModelInfoLaucher("GO Launcher EX", "com.gau.go.launcherex"));
        arrayList.add(new DataModelInfoLaucher("Apex Launcher", "com.anddoes.launcher"));
        arrayList.add(new DataModelInfoLaucher("ADW Launcher", "org.adw.launcher"));
        arrayList.add(new DataModelInfoLaucher("Action Launcher", "com.actionlauncher.playstore"));
        arrayList.add(new DataModelInfoLaucher("N+ Launcher", "me.craftsapp.nlauncher"));
        arrayList.add(new DataModelInfoLaucher("Holo Launcher", "com.mobint.hololauncher"));
        arrayList.add(new DataModelInfoLaucher("Niagara Launcher", "bitpit.launcher"));
        arrayList.add(new DataModelInfoLaucher("Square Home", "com.ss.squarehome2"));
        arrayList.add(new DataModelInfoLaucher("Smart Launcher 6", "ginlemon.flowerfree"));

        ListView listView = activity.findViewById(R.id.listview_info_other);

        CustomAdapter adapter = new CustomAdapter(arrayList, activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // show popup
        View popup_choose_launcher = activity.findViewById(R.id.popup_info_choose_launcher);
        // The same 300 ms decelerating fade-in as the choose-launcher popup, started by calling
        // setAnimation before the view becomes visible.
        Animation alphaAnimation1 = new AlphaAnimation(0, 1);
        alphaAnimation1.setInterpolator(new DecelerateInterpolator());
        alphaAnimation1.setDuration(300);
        AnimationSet animationSetOpen = new AnimationSet(false);
        animationSetOpen.addAnimation(alphaAnimation1);
        popup_choose_launcher.setAnimation(animationSetOpen);
        popup_choose_launcher.setVisibility(View.VISIBLE);

    }
}
