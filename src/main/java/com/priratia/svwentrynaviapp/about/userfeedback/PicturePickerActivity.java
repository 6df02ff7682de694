/*
 * Builds a list of picture folders by recursively scanning the public DCIM and Pictures
 * directories on the UI thread. It shows their pictures in a GridView whose PictureGridAdapter
 * also keeps the shared selection and updates the confirm text's count. onCreate scans first,
 * builds DirectoryPopup from the folder list, then calls onDirSelected(null) to show every
 * folder's pictures. Choosing a folder in the popup calls onDirSelected again with that folder.
 * Confirm only sets RESULT_OK and finishes; the caller reads the selection itself.
 */
package com.priratia.svwentrynaviapp.about.userfeedback;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Picks up to MAX_PICTURES pictures from the phone's picture folders (under DCIM and Pictures):
 * all of them or one folder chosen in DirectoryPopup. The choice is PictureGridAdapter's shared
 * selection; Done returns RESULT_OK.
 */
public class PicturePickerActivity extends BaseActivity implements View.OnClickListener, DirectoryPopup.OnDirSelectedListener {
    /**
     * Passed to each PictureGridAdapter as the selection limit and shown in the confirm text as
     * "(n/3)".
     */
    public static final int MAX_PICTURES = 3;

    /**
     * Filled once by the scans in onCreate: DCIM folders before Pictures folders, each group in
     * sorted depth-first order.
     */
    private final List<DirectoryItem> dirs = new ArrayList<DirectoryItem>();

    private GridView pictureGrid;

    private TextView dirText;

    private TextView confirmText;

    private DirectoryPopup dirPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_picker);
        setStatusBarMargin(findViewById(R.id.common_title), this);
        ((TextView) findViewById(R.id.tv_common_title_text)).setText(R.string.feedback_add_pictures);
        pictureGrid = findViewById(R.id.grid_pictures);
        dirText = findViewById(R.id.tv_picture_dir);
        confirmText = findViewById(R.id.tv_picture_confirm);
        findViewById(R.id.ll_common_title_back).setOnClickListener(this);
        dirText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dirs);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirs);
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_picture_dirs, null);
        dirPopup = new DirectoryPopup(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels * 2 / 3, dirs, popupView);
        dirPopup.setOnDirSelectedListener(this);
        if (!dirs.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first folder's cover is decoded at quarter size for the popup; with no folders,
            // no cover is set.
            options.inSampleSize = 4;
            dirPopup.setCoverBitmap(BitmapFactory.decodeFile(dirs.get(0).getCover(), options));
        }
        onDirSelected(null);
        int selected = PictureGridAdapter.getSelectedPictures().size();
        // The count comes from the shared selection, so pictures chosen on an earlier visit are
        // counted, as in "(2/3)"; with nothing selected, confirm is disabled.
        confirmText.setText(StringUtil.getString(this, R.string.LANG_ADD_PICTURE_AD_OK) + "(" + selected + "/" + MAX_PICTURES + ")");
        confirmText.setEnabled(selected > 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_common_title_back:
                finish();
                break;
            case R.id.tv_picture_dir:
                View bar = findViewById(R.id.rl_picture_bar);
                // With BOTTOM gravity, the y offset raises the popup by the bar's height, so it
                // sits just above the bar.
                dirPopup.showAtLocation(bar, Gravity.BOTTOM, 0, bar.getHeight());
                break;
            case R.id.tv_picture_confirm:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Shows the pictures of one folder, or of all folders for null. For all folders the grid's
     * folder is "" and its names are the paths without the leading "/", so a picture has the same
     * path, the selection's key, in both views.
     */
    @Override
    public void onDirSelected(DirectoryItem dir) {
        List<String> names = new ArrayList<String>();
        if (dir == null) {
            for (DirectoryItem item : dirs) {
                for (String name : pictures(new File(item.getDir()))) {
                    // Folder "/x/DCIM/Camera" and file "a.jpg" give "x/DCIM/Camera/a.jpg".
                    names.add(item.getDir().substring(1) + "/" + name);
                }
            }
            dirText.setText(R.string.layout_all_pictures);
        } else {
            names = pictures(new File(dir.getDir()));
            dirText.setText(dir.getName());
        }
        // A new adapter is made for each choice. The selection lives in PictureGridAdapter's
        // static list, so it survives the switch.
        pictureGrid.setAdapter(new PictureGridAdapter(this, names, R.layout.item_feedback_picture,
                dir == null ? "" : dir.getDir(), confirmText, MAX_PICTURES, R.drawable.pictures_selected));
        dirPopup.dismiss();
    }

    /** The names of the picture files in folder, sorted. */
    static List<String> pictures(File folder) {
        List<String> names = new ArrayList<String>();
        // list() returns null when folder is not a readable directory, which is treated as holding
        // no pictures.
        String[] files = folder.list();
        for (String name : files == null ? new String[0] : files) {
            // Case-insensitive match on the extension: "IMG.JPG" and "b.jpeg" match, "a.gif" does
            // not, and neither does ".png", which has nothing before the dot.
            if (name.toLowerCase().matches(".+\\.(jpe?g|png)")) {
                names.add(name);
            }
        }
        // Sorted in plain String order, so upper-case names come before lower-case ones; scan uses
        // the first name as the folder's cover.
        Collections.sort(names);
        return names;
    }

    /** Adds root and each folder below it (hidden ones left out) that holds pictures. */
    static void scan(File root, List<DirectoryItem> dirs) {
        // A folder is added only if it holds pictures directly. A folder whose pictures are all in
        // subfolders is skipped, but its subfolders are still scanned.
        List<String> names = pictures(root);
        if (!names.isEmpty()) {
            DirectoryItem item = new DirectoryItem();
            item.setDir(root.getPath());
            item.setCover(root.getPath() + "/" + names.get(0));
            dirs.add(item);
        }
        File[] children = root.listFiles();
        if (children != null) {
            // Sorting the children makes the order stable: each folder is followed by its
            // subfolders in name order.
            Arrays.sort(children);
            for (File child : children) {
                // Hidden folders, such as ones whose names start with a dot, are not entered.
                if (child.isDirectory() && !child.isHidden()) {
                    scan(child, dirs);
                }
            }
        }
    }
}
