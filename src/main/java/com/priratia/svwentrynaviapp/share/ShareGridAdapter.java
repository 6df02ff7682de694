/*
 * Adapts a list of ShareItem entries to the share popup's grid, with one inflated cell per entry
 * showing its title and icon. The list is empty until setItems replaces it.
 */
package com.priratia.svwentrynaviapp.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享信息列表适配器
 */

public class ShareGridAdapter extends BaseAdapter {

    private Context context;

    private List<ShareItem> items;


    public ShareGridAdapter(Context context){

        this.context=context;

        // Starts with an empty list so getCount returns 0 before setItems is called.
        items=new ArrayList<ShareItem>();
    }


    public void setItems(List<ShareItem> items){

        // Keeps a reference to the caller's list, so later changes to that list show only after
        // another notifyDataSetChanged.
        this.items=items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount(){

        return items.size();
    }

    @Override
    public Object getItem(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position){

        // The position doubles as the id, so ids are not stable across a new list.
        return position;
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent){

        // Reuses a recycled cell when the grid offers one and inflates a new one only otherwise.
        if(convertView==null){

            convertView = LayoutInflater.from(context).inflate(R.layout.gradeview_item,null);
        }

        ImageView imageView=convertView.findViewById(R.id.item_image_gride);

        TextView textView=convertView.findViewById(R.id.item_text_gride);

        ShareItem item=items.get(position);

        textView.setText(item.getTitle());

        // The item's icon is a drawable resource id, which is resolved here on each bind.
        imageView.setImageDrawable(context.getResources().getDrawable(item.getIcon()));

        return convertView;
    }
}
