/*
 * Drawer toggle that, when given a DrawerArrowDrawable, drives its progress from drawer events and
 * installs it as the action bar's up indicator. With a null drawable, every override defers to the
 * support ActionBarDrawerToggle. An open drawer sets progress to 1, a closed one sets 0, and
 * sliding passes the offset straight through. The indicator and the content description are set by
 * reflection on ActionBar, and failures are logged rather than thrown.
 */
package com.velverix.enterprisecontact.drawer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import com.velverix.enterprisecontact.R;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class DrawerIndicatorToggle extends android.support.v4.app.ActionBarDrawerToggle{
    
    private static final String TAG = DrawerIndicatorToggle.class.getName();
    
    protected DrawerArrowDrawable arrowDrawable;
    protected int openIndicatorRes;
    protected int closeIndicatorRes;
    protected Activity activity;
    protected DrawerLayout drawerLayout;
    protected boolean animateEnabled;
    
    public DrawerIndicatorToggle(Activity activity, DrawerLayout drawerLayout, DrawerArrowDrawable arrowDrawable) {
        // The null-drawable paths delegate to the superclass, which receives the ic_drawer image
        // and the same open and close strings that are stored below.
        super(activity, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openIndicatorRes = R.string.drawer_open;
        this.closeIndicatorRes = R.string.drawer_close;
        this.arrowDrawable = arrowDrawable;
        this.animateEnabled = true;
    }
    
    @SuppressLint("NewApi")
    private void updateActionBarDescription() {
        if (activity != null && activity.getActionBar() != null) {
            try {
                // setHomeActionContentDescription is looked up by reflection. Any failure, whether
                // the method is missing or throws, is caught and logged, and the description is
                // left unchanged.
                Method method = ActionBar.class.getDeclaredMethod("setHomeActionContentDescription",
                        new Class[] { Integer.TYPE });
                // Uses openIndicatorRes when the drawer is open, otherwise
                // closeIndicatorRes.
                method.invoke(activity.getActionBar(),
                        new Object[] { this.drawerLayout.isDrawerOpen(Gravity.START) ? this.openIndicatorRes : this.closeIndicatorRes });
                // On API 19 and below, the subtitle is set again to its current value; later
                // versions skip this step.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    activity.getActionBar().setSubtitle(activity.getActionBar().getSubtitle());
                }
            } catch (Exception e) {
                Log.e(TAG, "setActionBarUpIndicator", e);
            }
        }
    }
    
    @Override
    public final void syncState() {
        if (this.arrowDrawable == null) {
            super.syncState();
        } else {
            // Progress is derived again from the drawer's actual state. As a result,
            // onConfigurationChanged can call this method to bring the icon back in step with the
            // drawer.
            if (this.animateEnabled) {
                if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
                    this.arrowDrawable.setProgress(1.0F);
                } else {
                    this.arrowDrawable.setProgress(0.0F);
                }
            }
            if (this.activity != null) {
                try {
                    // If setHomeAsUpIndicator is missing or getActionBar returns null, invoke
                    // throws and the fallback below runs.
                    Method method = ActionBar.class.getDeclaredMethod("setHomeAsUpIndicator",
                            new Class[] { Drawable.class });
                    method.invoke(activity.getActionBar(), new Object[] { this.arrowDrawable });
                } catch (Exception e) {
                    Log.e(TAG, "setActionBarUpIndicator error", e);
                    // 反射失败时直接替换home旁边的ImageView图标
                    View home = activity.findViewById(android.R.id.home);
                    // When the home view's parent has exactly two children, the child that is not
                    // the home view is taken: child 1 if child 0 has the home id, otherwise child
                    // 0. If that child is an ImageView, its image becomes the arrow; any other
                    // layout is left alone.
                    if (home != null) {
                        ViewGroup parent = (ViewGroup) home.getParent();
                        if (parent.getChildCount() == 2) {
                            home = parent.getChildAt(0);
                            View upView = parent.getChildAt(1);
                            if (home.getId() == android.R.id.home) {
                                home = upView;
                            }
                            if (home instanceof ImageView) {
                                ((ImageView) home).setImageDrawable(arrowDrawable);
                            }
                        }
                    }
                }
            }
            updateActionBarDescription();
        }
    }
    
    @Override
    public final void onConfigurationChanged(Configuration config) {
        if (this.arrowDrawable == null) {
            super.onConfigurationChanged(config);
        } else {
            this.syncState();
        }
    }
    
    @Override
    public void onDrawerOpened(View view) {
        if (this.arrowDrawable == null) {
            super.onDrawerOpened(view);
        } else {
            // Progress changes only when animateEnabled is true, but the content description is
            // refreshed either way.
            if (this.animateEnabled) {
                this.arrowDrawable.setProgress(1.0F);
            }
            updateActionBarDescription();
        }
    }
    
    @Override
    public final void onDrawerSlide(View view, float slideOffset) {
        if (this.arrowDrawable == null) {
            super.onDrawerSlide(view, slideOffset);
        } else if (this.animateEnabled) {
            // While the drawer is not yet open, flipped is true and the spin direction is +1;
            // while it closes from open, the direction is -1. setFlipped comes first because only
            // setProgress triggers a redraw.
            this.arrowDrawable.setFlipped(!this.drawerLayout.isDrawerOpen(Gravity.START));
            this.arrowDrawable.setProgress(slideOffset);
        }
    }
    
    @Override
    public void onDrawerClosed(View view) {
        if (this.arrowDrawable == null) {
            super.onDrawerClosed(view);
        } else {
            if (this.animateEnabled) {
                this.arrowDrawable.setProgress(0.0F);
            }
            updateActionBarDescription();
        }
    }
    
}
