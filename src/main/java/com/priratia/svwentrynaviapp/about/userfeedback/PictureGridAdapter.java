/*
 * A grid adapter for picture file names in one folder, where tapping a cell toggles that picture
 * in a selection list. The selection list is static, so every instance shares it. Entries are full
 * paths (folderPath + "/" + name), so picks from different folders can sit in the same list. A new
 * pick is accepted only while the count is below maxCount. After each tap the confirm TextView
 * shows "(count/max)" and is enabled only when something is selected.
 */
package com.priratia.svwentrynaviapp.about.userfeedback;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.StringUtil;

import java.util.LinkedList;
import java.util.List;

public class PictureGridAdapter extends CommonAdapter<String> {
    private static String TAG = "MyAdapter";
    private String folderPath;
    private TextView confirmText;
    /**
     * Static and shared by every adapter instance. Entries are full paths, not the bare names held
     * in the adapter's list.
     */
    public static List<String> selectedPictures = new LinkedList<>();
    private int maxCount;

    /**
     * 用户可设置的最大选中图片数量
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * 设置用户可选的最大图片数量
     */
    public void setMaxCount(int maxCount) {
        // Existing selections are not trimmed. If the new max is below the current count, every
        // pick of an unselected cell shows the toast until some are removed.
        this.maxCount = maxCount;
        Logger.log(TAG, "setNum " + maxCount);
        notifyDataSetChanged();
    }

    /**
     * 获取已选的图片
     */
    public static List<String> getSelectedPictures() {
        Logger.log(TAG, "getmSelectedImage " + selectedPictures.size());
        return selectedPictures;
    }

    /**
     * 设置已选的图片
     */
    public void setSelectedPictures(List<String> selectedPictures) {
        // The shared reference is replaced by the caller's list object, so clearSelectedPictures
        // and every instance then read and change that same list.
        PictureGridAdapter.selectedPictures = selectedPictures;
        Logger.log(TAG, "setmSelectedImage " + selectedPictures.size());
        notifyDataSetChanged();
    }

    /**
     * 清除已选的图片
     */
    public void clearSelectedPictures() {
        // This does not call notifyDataSetChanged, so cells already on screen keep their selected
        // look until they are bound again.
        selectedPictures.clear();
    }

    /**
     * 设置选择时的对勾图标
     */
    public void setSelectedIconRes(int selectedIconRes) {
        this.selectedIconRes = selectedIconRes;
        notifyDataSetChanged();
    }

    private int selectedIconRes;

    /**
     * @param selectedIconRes 选中之后显示的图标
     * @param maxCount        最大的图片选择数量
     * @param folderPath      图片文件路径
     * @param confirmText     完成的按钮
     */
    public PictureGridAdapter(Context context, List<String> list, int layoutId, String folderPath, TextView confirmText, int maxCount, int selectedIconRes) {
        super(context, list, layoutId);
        this.folderPath = folderPath;
        this.confirmText = confirmText;
        this.maxCount = maxCount;
        this.selectedIconRes = selectedIconRes;
        Logger.log(TAG, "convert1:" + maxCount);
    }

    @Override
    public void convert(ViewHolder helper, final String picture) {
        // Grid cells are recycled, so each bind first resets the icon and tint to the unselected
        // look. The selected look is reapplied below from the shared list.
        helper.setImageResource(R.id.id_item_select, R.drawable.pictures_unselected);
        helper.setImage(R.id.id_item_image, folderPath + "/" + picture);
        final ImageView imageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView selectIcon = (ImageView) helper.getView(R.id.id_item_select);

        imageView.setColorFilter(null);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggle rule: a path already in the list is removed. A new path is added only
                // while size < maxCount. For example, with maxCount 3 and three picks, a fourth
                // tap shows the toast and the list stays at 3.
                if (selectedPictures.contains(folderPath + "/" + picture)) {
                    selectedPictures.remove(folderPath + "/" + picture);
                    selectIcon.setImageResource(R.drawable.pictures_unselected);
                    imageView.setColorFilter(null);
                    Logger.log(TAG, "convert7:" + maxCount + " " + selectedPictures.size());
                } else {
                    if(selectedPictures.size() < maxCount){
                        selectedPictures.add(folderPath + "/" + picture);
                        selectIcon.setImageResource(selectedIconRes);
                        imageView.setColorFilter(Color.parseColor("#77000000"));
                        Logger.log(TAG, "convert4:" + maxCount + " " + selectedPictures.size());
                    }else{
                        StringUtil.showToast(context,StringUtil.getString(context,R.string.LANG_ADD_PICTURE_AD_TOAST));
                        Logger.log(TAG, "convert5:" + maxCount + " " + selectedPictures.size());
                    }


                }

                // This runs after every tap, including a refused one. With maxCount 9, the second
                // pick shows "(2/9)" after the OK label.
                confirmText.setText(StringUtil.getString(context,R.string.LANG_ADD_PICTURE_AD_OK) +"("+ selectedPictures.size() + "/" + maxCount+")");
                Logger.log(TAG, "convert2:" + maxCount + " " + selectedPictures.size());

                updateConfirmEnabled(selectedPictures.size());
            }

        });
        // This restores the selected look for a recycled cell whose full path is already in the
        // shared list.
        if (selectedPictures.contains(folderPath + "/" + picture)) {
            selectIcon.setImageResource(selectedIconRes);
            imageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            Logger.log(TAG, "convert6:" + maxCount + " " + selectedPictures.size());
        }
        Logger.log(TAG, "convert3:" + maxCount + " " + selectedPictures.size());
    }

    private void updateConfirmEnabled(int selectedSize){
        // Enabled only for a non-zero count. It is called only from taps, so the button state
        // changes only after the first tap.
        confirmText.setEnabled(selectedSize != 0);
    }
}
