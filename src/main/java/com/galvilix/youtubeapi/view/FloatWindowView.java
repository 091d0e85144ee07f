/*
 * A floating overlay window with a YouTube view above a ViewPager of DBPageFragment pages. The
 * pages are titled by a PagerTabStrip. Subclasses call setUpPages once. addToWindow then attaches
 * the window in its full form. showFull and minimize switch between the whole screen with the
 * pages and a small corner video that gives up key focus. While full, the back key minimises the
 * window. One WindowManager.LayoutParams is reused and re-applied after each switch.
 */
package com.galvilix.youtubeapi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galvilix.youtubeapi.fragment.DBPageFragment;

/**
 * The floating window over other apps: the video and, when full, the pages under their titles.
 */
public class FloatWindowView extends LinearLayout {

    protected final DBYoutubeView mYoutubeView;
    private final ViewPager mViewPager;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    /**
     * Starts empty, so removeFromWindow before setUpPages has no pages to destroy.
     */
    private DBPageFragment[] mPages = new DBPageFragment[0];
    /**
     * Guards add and remove so the view is never added to, or removed from, the WindowManager
     * twice.
     */
    private boolean isAdded;
    private boolean isFull;

    public FloatWindowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mYoutubeView = new DBYoutubeView(context);
        // Height 0 is only a placeholder; showFull and minimize set the real height.
        addView(mYoutubeView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mViewPager = new ViewPager(context);
        ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
        stripParams.height = LayoutParams.WRAP_CONTENT;
        stripParams.gravity = Gravity.TOP;
        // Added as a decor child of the pager, so the strip shows the adapter's page titles above
        // the pages and is not a page itself.
        mViewPager.addView(new PagerTabStrip(context), stripParams);
        // Weight 1 with height 0 lets the pager take all height left under the video.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Size 0 and flags 0 are overwritten by showFull, which addToWindow calls before adding.
        mParams = new WindowManager.LayoutParams(0, 0, type, 0, PixelFormat.TRANSLUCENT);
    }

    /** Builds each page's view and shows the pages, in order, under their titles. */
    protected void setUpPages(DBPageFragment... pages) {
        // Every page view is built eagerly here, once; the adapter only attaches and detaches
        // these existing views.
        mPages = pages;
        for (DBPageFragment page : pages) {
            page.createView();
        }
        // The offscreen limit equals the page count, so no page is destroyed while the user swipes
        // between pages.
        mViewPager.setOffscreenPageLimit(pages.length);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Uses the view made in createView, so this relies on the page not having been
                // destroyed since setUpPages.
                View view = mPages[position].mRootView;
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mPages[position].getTitle();
            }
        });
    }

    public void addToWindow() {
        if (!isAdded) {
            // The params are set to the full layout before the first addView, so the window never
            // appears at size 0.
            showFull();
            mWindowManager.addView(this, mParams);
            isAdded = true;
        }
    }

    public void removeFromWindow() {
        if (isAdded) {
            // The flag is cleared before removeView, so a re-entrant call cannot remove the view
            // twice.
            isAdded = false;
            mWindowManager.removeView(this);
        }
        // Pages are destroyed even when the window was never added.
        for (DBPageFragment page : mPages) {
            page.onDestroy();
        }
    }

    /** The whole screen: the video at 16:9 above the pages. */
    public void showFull() {
        isFull = true;
        int width = getResources().getDisplayMetrics().widthPixels;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.flags = 0;
        mParams.gravity = Gravity.TOP;
        // For example, a 1080-pixel-wide screen gives a video height of 1080 * 9 / 16 = 607 with
        // integer division.
        mYoutubeView.getLayoutParams().height = width * 9 / 16;
        mViewPager.setVisibility(VISIBLE);
        updateWindow();
    }

    /** Half the screen's width in the bottom corner, the video alone, leaving keys to other apps. */
    public void minimize() {
        isFull = false;
        // On a 1080-pixel-wide screen this gives a 540 by 303 window (540 * 9 / 16 with integer
        // division).
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        mParams.width = width;
        mParams.height = width * 9 / 16;
        // A non-focusable window receives no key events, so the back key and typing go to the app
        // behind it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.gravity = Gravity.BOTTOM | Gravity.END;
        mYoutubeView.getLayoutParams().height = mParams.height;
        mViewPager.setVisibility(GONE);
        updateWindow();
    }

    public boolean isFull() {
        return isFull;
    }

    public void onBackPress() {
        minimize();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only consumes back while full, and only on key up, so one press minimises once; other
        // keys and actions go the normal way.
        if (isFull && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPress();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The video's new height needs a layout pass; the window params are pushed only while the view
     * is attached, since the WindowManager can only update views it holds.
     */
    private void updateWindow() {
        mYoutubeView.requestLayout();
        if (isAdded) {
            mWindowManager.updateViewLayout(this, mParams);
        }
    }
}
