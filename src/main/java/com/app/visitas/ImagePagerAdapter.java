/*
 * Supplies a ViewPager with one ImageView per Uri and also listens to that pager's page changes.
 * Each page selection rebuilds a row of indicator images in nav_bar, with one active indicator at
 * the selected index, and records that index in the public position field. Both pages and
 * indicators are created with AppState.activity as their Context, so it must be set before the
 * pager asks for items.
 */
package com.app.visitas;

import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Held by reference and not copied, so the page and indicator counts follow the list the
     * caller passed in.
     */
    private ArrayList<Uri> url_image;
    public int position;
    public LinearLayout nav_bar;

    public ImagePagerAdapter(ArrayList<Uri> url_image, LinearLayout nav_bar) {
        super();
        this.url_image = url_image;
        this.nav_bar = nav_bar;
    }

    public int getCount() {
        return this.url_image.size();
    }

    /**
     * Rebuilds the whole indicator row from scratch rather than updating it. For example, with
     * three images and position 1, the row ends up as inactive, active, inactive. Each indicator
     * is wrapped, centred vertically, with a 3-pixel margin on every side. A null nav_bar makes
     * this a no-op.
     */
    public void set_nav_bar(int position) {
        if (this.nav_bar != null) {
            this.nav_bar.removeAllViews();
            for (int i = 0; i < this.url_image.size(); i++) {
                LinearLayout.LayoutParams layoutParams;
                if (position == i) {
                    ImageView indicator = new ImageView(AppState.activity);
                    indicator.setBackgroundResource(R.drawable.gtc_nav_bar_active);
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    layoutParams.setMargins(3, 3, 3, 3);
                    indicator.setLayoutParams(layoutParams);
                    this.nav_bar.addView(indicator);
                } else {
                    ImageView indicator = new ImageView(AppState.activity);
                    indicator.setBackgroundResource(R.drawable.gtc_nav_bar_inactive);
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    layoutParams.setMargins(3, 3, 3, 3);
                    indicator.setLayoutParams(layoutParams);
                    this.nav_bar.addView(indicator);
                }
            }
        }
    }

    /**
     * Loads the Uri at this index into a new 500x500 ImageView that keeps its aspect ratio inside
     * the bounds, then adds it to the pager. The returned view doubles as the page key, which
     * isViewFromObject matches by identity and destroyItem removes.
     */
    public Object instantiateItem(View collection, int position) {
        ImageView view = new ImageView(AppState.activity);
        // The empty listener still makes the image clickable, so a tap is handled here and does
        // nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing
            }
        });
        view.setImageURI(this.url_image.get(position));
        view.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((ViewPager) collection).addView(view, 0);
        return view;
    }

    public void destroyItem(View collection, int position, Object object) {
        ((ViewPager) collection).removeView((View) object);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public Parcelable saveState() {
        // Returning null means no adapter state is saved or restored with the pager.
        return null;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        // Indicators are only drawn here, so nav_bar stays as laid out until the first page
        // selection.
        set_nav_bar(position);
        this.position = position;
    }

    public void onPageScrollStateChanged(int state) {

    }
}
