/*
 * Feeds a ListView with a header row at position 0 followed by one row per item, so every item
 * position is shifted by one. Layouts and view IDs are looked up by name at runtime, with the
 * names built from the orientation string of each item's activity. Each row shows the item's
 * title, its button text and an icon decoded from the item's file path, and its button opens a
 * FeatureView with the item's native ad. Errors while building a row are logged, and the row is
 * returned as far as it got.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashAdDisplayer;
import com.dradavex.newsflash.layouts.FeatureView;

import java.util.List;

public class ListViewAdapter extends BaseAdapter{

    Context context;
    List<ListViewWithFeatureItem> rowItems;
    public static String LOG_TAG = "ListViewAdapter";

    public ListViewAdapter(Context context, List<ListViewWithFeatureItem> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
    }

    @Override
    public int getCount() {
        // One extra slot holds the header.
        return (rowItems.size()+1);
    }

    @Override
    public Object getItem(int position) {
        // position 0 is the header
        return position == 0 ? null : rowItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's list index, found by equality, so equal items share the first
        // match's index; for the header, indexOf(null) gives -1 unless the list holds a null.
        return rowItems.indexOf(getItem(position));
    }

    // the header and the rows are views of their own kinds, never recycled for each other
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (convertView == null) {
            try
            {
                if(position==0){
                     // getIdentifier resolves the layout by name in the app's package and returns
                     // 0 when no such layout exists, which makes the inflate throw into the catch
                     // below.
                     int headerLogoResource = context.getApplicationContext().getResources().getIdentifier("scrollview_headerlogo", "layout", context.getApplicationContext().getPackageName());
                     // Inflated without a parent, so the layout's own root layout parameters are
                     // not applied.
                     convertView = mInflater.inflate(headerLogoResource, null);
                }
                else
                {
                    NewsFlash.log(1, "ListViewAdapter", "getView(int pos, View convertView, ViewGroup parent): " + position + ", " +convertView +", " +(parent==null));
                    ListViewWithFeatureItem rowItem = rowItems.get(position-1);
                    int listItemResource = context.getApplicationContext().getResources().getIdentifier("scrollviewwithfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItem.getActivity())+"_listitem", "layout", context.getApplicationContext().getPackageName());
                    convertView = mInflater.inflate(listItemResource, null);
                    final ViewHolder holder = new ViewHolder();
                    // The holder is attached before the lookups, so a row that fails partway still
                    // carries a holder when it is recycled.
                    convertView.setTag(holder);
                    int gameBtnResource = context.getApplicationContext().getResources().getIdentifier("scrollviewwithfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItem.getActivity())+"_listItem_gameBtn", "id", context.getApplicationContext().getPackageName());
                    // The ID names repeat the orientation-specific prefix, so they match only
                    // views in a layout inflated for the same orientation.
                    holder.game_button = (Button) convertView.findViewById(gameBtnResource );
                    int gameIconResource = context.getApplicationContext().getResources().getIdentifier("scrollviewwithfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItem.getActivity())+"_listItem_gameIcon", "id", context.getApplicationContext().getPackageName() );
                    holder.game_icon = (ImageView) convertView.findViewById( gameIconResource );
                    int gameTitleResource = context.getApplicationContext().getResources().getIdentifier("scrollviewwithfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItem.getActivity())+"_listItem_titleText", "id", context.getApplicationContext().getPackageName() );
                    holder.game_text = (TextView) convertView.findViewById(gameTitleResource);
                    holder.game_button.setText(rowItem.getButtonText());
                    holder.game_text.setText(rowItem.getTitleText());

                    // A missing icon view or an unreadable icon file throws into the catch,
                    // leaving the row with its texts set but with no icon and no click handler.
                    ImageView imageView = holder.game_icon;
                    if(imageView == null)
                        throw new Exception("ImageView is null");
                    Bitmap bitmap = BitmapFactory.decodeFile(rowItem.getIconPath());
                    if(bitmap == null)
                        throw new Exception("Bitmap is null");
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    if(drawable == null)
                        throw new Exception("Drawable is null");
                    imageView.setImageDrawable(drawable);

                    // The listener captures this call's rowItem, so a click shows the ad of the
                    // item bound at that time.
                    holder.game_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeatureView fv = new FeatureView();
                            fv.show(rowItem.getNativeAd());
                        }
                    });
                }
            }
            catch(Exception exception){
                NewsFlash.log(1, "ListViewAdapter", "Show Native Ad Exception Null View: " +exception.getMessage());
            }
        }else{
            try{
                // For the header, the recycled view is discarded and the header layout is inflated
                // again.
                if(position==0){
                    int headerLogoResource = context.getApplicationContext().getResources().getIdentifier("scrollview_headerlogo", "layout", context.getApplicationContext().getPackageName());
                    convertView = mInflater.inflate(headerLogoResource, null);
                }
                else {
                    ListViewWithFeatureItem rowItem = rowItems.get(position - 1);
                    // The tag is the holder set when the row was first inflated; its fields are
                    // overwritten by fresh lookups.
                    ViewHolder holder = (ViewHolder) convertView.getTag();

                    int gameBtnResource = context.getApplicationContext().getResources().getIdentifier("scrollviewwithfeature_" + NewsFlashAdDisplayer.getStringOrientation(rowItem.getActivity()) + "_listItem_gameBtn", "id", context.getApplicationContext().getPackageName());
                    holder.game_button = (Button) convertView.findViewById(gameBtnResource);
                    int gameIconResource = context.getApplicationContext().getResources().getIdentifier("scrollviewwithfeature_" + NewsFlashAdDisplayer.getStringOrientation(rowItem.getActivity()) + "_listItem_gameIcon", "id", context.getApplicationContext().getPackageName());
                    holder.game_icon = (ImageView) convertView.findViewById(gameIconResource);
                    int gameTitleResource = context.getApplicationContext().getResources().getIdentifier("scrollviewwithfeature_" + NewsFlashAdDisplayer.getStringOrientation(rowItem.getActivity()) + "_listItem_titleText", "id", context.getApplicationContext().getPackageName());
                    holder.game_text = (TextView) convertView.findViewById(gameTitleResource);
                    holder.game_button.setText(rowItem.getButtonText());
                    holder.game_text.setText(rowItem.getTitleText());

                    ImageView imageView = holder.game_icon;
                    if (imageView == null)
                        throw new Exception("ImageView is null");
                    Bitmap bitmap = BitmapFactory.decodeFile(rowItem.getIconPath());
                    if (bitmap == null)
                        throw new Exception("Bitmap is null");
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    if (drawable == null)
                        throw new Exception("Drawable is null");
                    imageView.setImageDrawable(drawable);

                    // Replacing the listener on every bind ties the click to the item now shown,
                    // not to the one the recycled view showed before.
                    holder.game_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeatureView fv = new FeatureView();
                            fv.show(rowItem.getNativeAd());
                        }
                    });
                }
            }
            catch (Exception exception){
                NewsFlash.log(1, "ListViewAdapter", "Show Native Ad Exception Recycled View: "  +exception.getMessage());
            }

        }
        // If inflation threw, this is still the convertView that was passed in, which is null for
        // a fresh row.
        return convertView;
    }

    /**
     * Holds the row's button, icon and title views and travels with the row as its tag.
     */
    private class ViewHolder {
        Button game_button;
        ImageView game_icon;
        TextView game_text;
    }

}
