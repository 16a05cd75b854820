/*
 * Builds a row of icons for those apps, out of a fixed list of package names, that are installed
 * on the device. refresh() checks each package with the PackageManager and stores the package name
 * as the item's path and a drawable resource id as its index. It then notifies the attached list.
 * getView turns each item's stored index back into an icon. The items list starts empty, so
 * nothing shows until refresh() runs; clear() empties it again.
 */
package com.rallarel.imageLib.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallarel.imageLib.R;
import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.Main.GalleryItem;

import java.util.ArrayList;

public class SocialAppsAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<GalleryItem> items = new ArrayList<GalleryItem>(0);
    /**
     * The order of this array matters: refresh() chooses each icon by array index, so entries 0 to
     * 7 line up with the switch cases. Adding or reordering packages means changing the switch
     * too. Two entries share one icon, so that icon can appear twice if both packages are
     * installed.
     */
    private String[] packageNames = {
            "com.facebook.android",     // facebook
            "com.facebook.katana",      // facebook
            "com.whatsapp",             // whatsApp
            "com.bsb.hike",             // hike
            "jp.naver.line.android",    // line
            "com.tencent.mm",           // wechat
            "com.twitter.android",      // twitter
            "com.instagram.android"     // instagram
    };
    private IconViewHolder holder;

    public SocialAppsAdapter(Context c){
        try {
            this.context = c;
        }catch(Exception e){
            if(MainActivity.debug) e.printStackTrace();
        }
    }

    // refresh social apps
    public void refresh(){
        try{
            // clear existing items
            items.clear();

            // add an item for each installed social app
            for(int i=0; i<packageNames.length; i++) {
                String packageName = packageNames[i];
                // Only installed packages get an item, so item positions do not match array
                // indexes. If only the entries at indexes 2 and 6 are installed, items holds two
                // entries, at positions 0 and 1.
                if(isInstalled(packageName)){
                    GalleryItem item = new GalleryItem();
                    item.setPath(packageName);
                    switch(i){
                        case 0:item.setIndex(R.drawable.facebook_64); break;
                        case 1:item.setIndex(R.drawable.facebook_64); break;
                        case 2:item.setIndex(R.drawable.whatsapp_64);break;
                        case 3:item.setIndex(R.drawable.hike_64);break;
                        case 4:item.setIndex(R.drawable.line_64);break;
                        case 5:item.setIndex(R.drawable.wechat_64);break;
                        case 6:item.setIndex(R.drawable.twitter_64);break;
                        case 7:item.setIndex(R.drawable.instagram_64);break;
                    }
                    items.add(item);
                }
            }

            if (MainActivity.debug) Log.w("", "Number of social apps installed on device is " + items.size());

            // The attached view is told to redraw only after the whole list is rebuilt. If any
            // check throws, the catch skips this call.
            notifyDataSetChanged();
        }catch(Exception e){
            if (MainActivity.debug) e.printStackTrace();
        }
    }

    // clear all social apps
    public void clear(){
        try {
            items.clear();
            notifyDataSetChanged();
        }catch (Exception e){
            if (MainActivity.debug) e.printStackTrace();
        }
    }

    // check package is installed or not
    private boolean isInstalled(String pkg) {
        boolean app_installed;
        PackageManager pm = context.getPackageManager();
        try {
            // An absent package makes this call throw NameNotFoundException, which is how "not
            // installed" is detected. Any other exception reaches the catch in refresh(), which
            // abandons the rest of the loop.
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {

                System.gc();

                ImageView icon = new ImageView(context);
                convertView = icon;

                icon.setAdjustViewBounds(true);

                holder = new IconViewHolder();
                holder.icon = icon;

                convertView.setTag(holder);

            } else {
                holder = (IconViewHolder) convertView.getTag();
            }

            // The old image is cleared first, so a recycled view does not keep showing the
            // previous icon if setting the new one throws.
            holder.icon.setImageBitmap(null);
            holder.icon.setImageResource(getIconId(position));

        } catch (Exception e) {
            if(MainActivity.debug) e.printStackTrace();
        }

        return convertView;
    }

    public int getIconId(int position) {
        // The result is 0 when there is no item at the position.
        int iconId = 0;
        try {
            iconId = items.get(position).getIndex();

        } catch (Exception e) {
            if(MainActivity.debug) e.printStackTrace();
        }
        return iconId;
    }

    public class IconViewHolder {
        public ImageView icon;
    }
}
