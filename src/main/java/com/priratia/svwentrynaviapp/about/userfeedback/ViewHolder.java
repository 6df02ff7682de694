/*
 * Inflates one row layout and stores itself as the row view's tag, so a recycled row gives its
 * holder back. Views found by id are cached per holder, and the setters return the holder so calls
 * can be chained.
 */
package com.priratia.svwentrynaviapp.about.userfeedback;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps the looked-up views of one list row.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutRes) {
        convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must have been made by this class, since its tag is cast back to a
     * ViewHolder; null means a new row is inflated.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutRes) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutRes);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        // The first lookup of an id searches the row; later lookups come from the cache.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableRes) {
        ((ImageView) getView(viewId)).setImageResource(drawableRes);
        return this;
    }

    /**
     * Loads a picture file, scaled down to a thumbnail.
     */
    public ViewHolder setImage(int viewId, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes every fourth pixel each way, so a 4000x3000 photo becomes
        // 1000x750, a sixteenth of the memory. decodeFile yields null for a file it cannot decode,
        // and that null is set on the view as is.
        options.inSampleSize = 4;
        ((ImageView) getView(viewId)).setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
        return this;
    }
}
