/*
 * Feeds a ListView with one row per item, with no header and a single view type. It resolves
 * layouts and view IDs by name from the orientation of each item's activity, then fills each row
 * with a title and an icon decoded from the item's file; rows get no click handling here. When a
 * recycled view lacks the expected title view, it is replaced by a freshly inflated one, and the
 * old icon is cleared before the new one is decoded. Errors are logged, and the row is returned as
 * far as it got.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashAdDisplayer;

import java.util.List;

public class ListViewSelectFeatureAdapter extends BaseAdapter{

    Context context;
    List<ListViewSelectFeatureItem> rowItems;
    public static String LOG_TAG = "ListViewSelectFeatureAdapter";

    public ListViewSelectFeatureAdapter(Context context, List<ListViewSelectFeatureItem> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
    }

    @Override
    public int getCount() {
        return (rowItems.size());
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Found by equality, so duplicate items get the index of the first match.
        return rowItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            try{
                    ListViewSelectFeatureItem rowItem = rowItems.get(position);
                    // getIdentifier returns 0 for an unknown name, which makes inflate throw into
                    // the catch, so a null convertView is returned.
                    int listItemResource = context.getApplicationContext().getResources().getIdentifier("scrollviewselectfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItems.get(position).getActivity())+"_listitem", "layout", context.getApplicationContext().getPackageName());
                    convertView = mInflater.inflate(listItemResource, null);
                    ViewHolder holder = new ViewHolder();
                    int gameIconResource = context.getApplicationContext().getResources().getIdentifier("scrollviewselectfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItems.get(position).getActivity())+"_listItem_gameIcon", "id", context.getApplicationContext().getPackageName() );
                    holder.game_icon = (ImageView) convertView.findViewById( gameIconResource );
                    int gameTitleResource = context.getApplicationContext().getResources().getIdentifier("scrollviewselectfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItems.get(position).getActivity())+"_listItem_titleText", "id", context.getApplicationContext().getPackageName() );
                    holder.game_text = (TextView) convertView.findViewById(gameTitleResource);
                    holder.game_text.setText(rowItem.getTitleText());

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
                    // The holder is tagged only after every step succeeds, so a row whose icon
                    // failed has no tag; the recycled branch handles that by creating a new
                    // holder.
                    convertView.setTag(holder);
            }
            catch(Exception exception){
                NewsFlash.log(1, LOG_TAG, "Show Native Ad Exception Null View: " +exception.getMessage());
            }
        }else
        {
            try{
                    ListViewSelectFeatureItem rowItem = rowItems.get(position);
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    // A null tag comes from a row whose first binding failed before the tag was
                    // set.
                    if (holder==null)    holder = new ViewHolder();
                    int gameIconResource = context.getApplicationContext().getResources().getIdentifier("scrollviewselectfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItems.get(position).getActivity())+"_listItem_gameIcon", "id", context.getApplicationContext().getPackageName() );
                    holder.game_icon = (ImageView) convertView.findViewById( gameIconResource );
                    int gameTitleResource = context.getApplicationContext().getResources().getIdentifier("scrollviewselectfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItems.get(position).getActivity())+"_listItem_titleText", "id", context.getApplicationContext().getPackageName() );
                    holder.game_text = (TextView) convertView.findViewById(gameTitleResource);
                    // A null title view means the recycled view was not inflated from the layout
                    // named for this item's orientation, for example after an orientation change,
                    // so a new view is built; this fresh view is not given the holder as its tag.
                    if (holder.game_text==null)
                    {
                        // Recycled view is not a list item, inflate a fresh one
                        int listItemResource = context.getApplicationContext().getResources().getIdentifier("scrollviewselectfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItems.get(position).getActivity())+"_listitem", "layout", context.getApplicationContext().getPackageName());
                        convertView = mInflater.inflate(listItemResource, null);
                        holder = new ViewHolder();
                        int gameIconResource2 = context.getApplicationContext().getResources().getIdentifier("scrollviewselectfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItems.get(position).getActivity())+"_listItem_gameIcon", "id", context.getApplicationContext().getPackageName() );
                        holder.game_icon = (ImageView) convertView.findViewById( gameIconResource2 );
                        int gameTitleResource2 = context.getApplicationContext().getResources().getIdentifier("scrollviewselectfeature_"+NewsFlashAdDisplayer.getStringOrientation(rowItems.get(position).getActivity())+"_listItem_titleText", "id", context.getApplicationContext().getPackageName() );
                        holder.game_text = (TextView) convertView.findViewById(gameTitleResource2);
                        holder.game_text.setText(rowItem.getTitleText());

                    }
                    else{
                        holder.game_text.setText(rowItem.getTitleText());
                    }

                    ImageView imageView = holder.game_icon;
                    if(imageView == null)
                        throw new Exception("ImageView is null");
                    // Clearing first means a failed decode leaves the icon blank instead of
                    // showing the icon from the item the view held before.
                    imageView.setImageDrawable(null);
                    Bitmap bitmap = BitmapFactory.decodeFile(rowItem.getIconPath());
                    if(bitmap == null)
                        throw new Exception("Bitmap is null");
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    if(drawable == null)
                        throw new Exception("Drawable is null");
                    imageView.setImageDrawable(drawable);


            }
            catch(Exception exception){
                // Failures are only logged; the row keeps whatever was bound before the exception.
                NewsFlash.log(1, LOG_TAG, "Show Native Ad Exception Recycled View: " +exception.getMessage());
            }


        }
        return convertView;
    }

    /**
     * Holds the icon and title views; these rows have no button.
     */
    private class ViewHolder {
        ImageView game_icon;
        TextView game_text;
    }

}
