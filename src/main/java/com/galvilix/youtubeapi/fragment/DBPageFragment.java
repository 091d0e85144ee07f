/*
 * The base class for pages of a FloatWindowView. Subclasses inflate their layout in onCreateView
 * and look up child views in findView. createView calls these in that order, so findView can rely
 * on mRootView. The context, owning window and title are fixed at construction.
 */
package com.galvilix.youtubeapi.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galvilix.youtubeapi.view.FloatWindowView;

/**
 * A page of the floating window: it builds its view once, and the window shows it under its title.
 */
public abstract class DBPageFragment {

    public View mRootView;
    private final Context mContext;
    private final FloatWindowView mFloatView;
    private final String mTitle;

    public DBPageFragment(Context mContext, FloatWindowView mFloatView, String mTitle) {
        this.mContext = mContext;
        this.mFloatView = mFloatView;
        this.mTitle = mTitle;
    }

    public abstract View onCreateView(LayoutInflater mInflater);

    public abstract void findView();

    public View createView() {
        mRootView = onCreateView(LayoutInflater.from(mContext));
        findView();
        return mRootView;
    }

    public FloatWindowView getParentView() {
        return mFloatView;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Only redraws the existing view; it reloads no data, and does nothing once onDestroy has
     * cleared the view.
     */
    public void notifyData() {
        if (mRootView != null) {
            mRootView.invalidate();
        }
    }

    /**
     * Dropping the view makes notifyData a no-op until createView runs again.
     */
    public void onDestroy() {
        mRootView = null;
    }
}
