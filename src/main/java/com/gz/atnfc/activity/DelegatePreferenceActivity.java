/*
 * Gives a PreferenceActivity an AppCompat action bar by sending its content-view, menu, title and
 * lifecycle calls to one AppCompatDelegate. The delegate is built on first use by getDelegate and
 * then shared by every override. onCreate installs the delegate's view factory and calls its
 * onCreate before super.onCreate. The other lifecycle hooks call super first and then forward to
 * the delegate. The setContentView and addContentView overrides never call super, so all content
 * goes into the delegate's decor.
 */
package com.gz.atnfc.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatePreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    /**
     * Support Library Delegate
     * getDelegate
     * @return a class that enables the use of ToolBar on preference activities
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The activity is both window host and context here; passing null means no
            // AppCompatCallback gets the delegate's events.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration dataConfig) {
        super.onConfigurationChanged(dataConfig);
        getDelegate().onConfigurationChanged(dataConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate calls must come before super.onCreate, so the view factory is set on the
        // LayoutInflater before any view is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Copies each title change to the delegate so the support action bar shows the same text
        // as the activity.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content goes into the delegate's decor rather than the PreferenceActivity's own window
        // layout, which keeps the support action bar above it.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

}
