// Stand-in for the SlidingMenu library's SlidingFragmentActivity (the app's copy is RoboGuice-injected, as BaseSlidingActivity's @Inject needs): content sits in a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import roboguice.activity.RoboFragmentActivity;

public class SlidingFragmentActivity extends RoboFragmentActivity {
    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    protected void onStart() {
        attach();
        super.onStart();
    }

    @Override
    public void setContentView(int layoutResID) {
        setAbove(getLayoutInflater().inflate(layoutResID, null), null);
    }

    @Override
    public void setContentView(View view) {
        setAbove(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setAbove(view, params);
    }

    private void setAbove(View view, ViewGroup.LayoutParams params) {
        mSlidingMenu.setContent(view, params);
        if (mSlidingMenu.getParent() == null) {
            attach();
        } else {
            onContentChanged();
        }
    }

    // the menu frame must be in the window before fragments are put into it; content views are injected once attached
    private void attach() {
        if (mSlidingMenu.getParent() == null) {
            // The menu is set as the activity's content here, so it slides beneath the action bar;
            // the library's helper by default attaches to the whole window, so the action bar
            // slides too.
            super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    @Override
    public void onBackPressed() {
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent(true);
        } else {
            super.onBackPressed();
        }
    }
}
