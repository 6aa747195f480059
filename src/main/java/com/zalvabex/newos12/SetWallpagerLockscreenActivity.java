/*
 * Shows the images bundled under the asset folder as a three-column grid and applies the one the
 * user taps. onCreate lists the folder once, sizes every cell from the display and binds cells
 * through an anonymous adapter that loads each image with Glide. A tap builds the same relative
 * asset path used for loading, saves it in "pre_lock", passes it to OtherMethods.onRunning and
 * finishes.
 */
package com.zalvabex.newos12;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvabex.newos12.utilitys.OtherMethods;

import java.io.IOException;

/**
 * Grid of the wallpapers bundled under assets/wallpapers. Tapping one stores its asset path as
 * "id_wallpaper", applies it to a running lock overlay and closes.
 */
public class SetWallpagerLockscreenActivity extends Activity {
    private static final String FOLDER = "wallpapers";
    /**
     * Starts empty, so when listing the assets fails the grid has zero items instead of a null
     * array.
     */
    private String[] names = new String[0];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The names are relative to the folder, so FOLDER is prefixed again when each path is
            // built.
            names = getAssets().list(FOLDER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Three columns of portrait thumbnails in the screen's own proportions.
        final int itemWidth = getResources().getDisplayMetrics().widthPixels / 3;
        // Multiplying before dividing keeps integer precision; at 1080x1920, itemWidth is 360 and
        // itemHeight is 360*1920/1080 = 640.
        final int itemHeight = itemWidth * getResources().getDisplayMetrics().heightPixels
                / getResources().getDisplayMetrics().widthPixels;
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public Object getItem(int position) {
                return names[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its size and scale type, so only new cells get them set.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(SetWallpagerLockscreenActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Glide loads on every bind because a recycled cell may still show another
                // position's image.
                Glide.with(SetWallpagerLockscreenActivity.this)
                        .load("file:///android_asset/" + FOLDER + "/" + names[position]).into(imageView);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The saved value is a path inside the assets, such as the folder name, a slash
                // and the file name, not an absolute file path.
                String path = FOLDER + "/" + names[position];
                OtherMethods otherMethods = new OtherMethods();
                // The choice is saved before onRunning is called and before the activity finishes.
                otherMethods.saveStringPre(path, "id_wallpaper", getSharedPreferences("pre_lock", MODE_PRIVATE));
                otherMethods.onRunning(SetWallpagerLockscreenActivity.this, path);
                finish();
            }
        });
        setContentView(gridView);
    }
}
