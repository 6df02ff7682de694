/*
 * A popup that lists picture folders and reports the user's choice through OnDirSelectedListener.
 * It is built on PoiResultAdapter. initViews looks up the fixed "all pictures" row and the folder
 * ListView, and fills the list from the inherited items. bindListeners attaches the row click
 * handler to the dirList that initViews assigned, so initViews has to run first. The all-pictures
 * row reports null and a list row reports its DirectoryItem.
 */
package com.priratia.svwentrynaviapp.about.userfeedback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;

import java.util.List;

public class DirectoryPopup extends PoiResultAdapter<DirectoryItem> {
    private OnDirSelectedListener listener;
    private RelativeLayout allPicItem,allPicBack;
    private ImageView coverImage;
    private TextView nameText;
    public DirectoryPopup(int w, int h, List<DirectoryItem> list, View contentView) {
        super(contentView, w, h, true, list);
    }

    /**
     * coverImage is assigned in initViews, so this must run after it. A null bitmap leaves the
     * current cover unchanged.
     */
    public void setCoverBitmap(Bitmap bitmap){
        if(bitmap!=null){
            coverImage.setImageBitmap(bitmap);
        }
    }

    public void setAllPicBackground(Drawable drawable){
        // allPicBack is also set only in initViews, so calling this earlier throws a
        // NullPointerException.
        allPicBack.setBackground(drawable);
    }
    @Override
    public void reset() {

    }

    @Override
    protected void onDataUpdated(Object... args) {

    }

    @Override
    public void initViews() {
        allPicBack=(RelativeLayout)findView(R.id.llallpic_back);
        allPicItem=(RelativeLayout)findView(R.id.allpic_item);
        coverImage=allPicItem.findViewById(R.id.id_dir_item_image);
        nameText=allPicItem.findViewById(R.id.id_dir_item_name);
        // The all-pictures row passes null rather than a DirectoryItem, so listeners have to
        // accept null as the "every picture" choice.
        allPicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDirSelected(null);
                }
            }
        });
        dirList = (ListView) findView(R.id.id_list_dir);
        // Each row shows the folder's name and cover image, taken from the same items list that
        // the click handler indexes.
        dirList.setAdapter(new CommonAdapter<DirectoryItem>(context, items, R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder helper, DirectoryItem item) {
                helper.setText(R.id.id_dir_item_name, item.getName());
                helper.setImage(R.id.id_dir_item_image, item.getCover());

            }
        });
    }

    private ListView dirList;

    public void setOnDirSelectedListener(OnDirSelectedListener listener)
    {
        this.listener = listener;
    }

    public interface OnDirSelectedListener
    {
        void onDirSelected(DirectoryItem directory);
    }

    @Override
    public void bindListeners() {
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The click position indexes items directly, which works because the list
                    // adapter was built over that same list with no header rows.
                    listener.onDirSelected(items.get(position));
                }
            }
        });
    }
}
