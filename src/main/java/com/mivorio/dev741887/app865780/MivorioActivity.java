/*
 * Runs every screen's shared lifecycle: onCreate applies the theme, asks the subclass for its
 * layout and title, shows Up on every screen except home and finishes at once when access is
 * refused. onResume refreshes ads whenever shouldShowAds allows it. Up from the action bar goes to
 * the first entry of getActivityClasses, which must therefore name a launchable activity.
 */
package com.mivorio.dev741887.app865780;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: theme, layout, title, Up navigation, the access check and the ad
 * refresh on resume.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    public static class AccessChecker {
        /** Only a screen that needs nothing ("none") is allowed. */
        public boolean isAllowed(Context context, String requirement) {
            // Any other value, including null, is refused.
            return "none".equals(requirement);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before the layout inflates, or the views
        // are built with the manifest's theme.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        setContentLayout();
        setTitle(getActivityTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(!isHomeActivity());
        // The check comes after the layout is set, so a refused screen is still built before
        // finish ends it.
        if (!isAccessAllowed()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldShowAds()) {
            refreshAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Up goes to the first screen of this activity's classes, unless this is that screen.
        String parent = getActivityClasses()[0];
        // When this screen is itself that first class, nothing is started and it simply finishes.
        if (!parent.equals(getClass().getName())) {
            Intent intent = new Intent().setClassName(this, parent);
            // CLEAR_TOP reuses a running instance of the parent and closes the screens above it,
            // rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLauncher.start(this, intent);
        }
        finish();
        return true;
    }

    // Public: it overrides ContextThemeWrapper's own getter.
    @Override
    public int getThemeResId() {
        // Every screen gets this one style unless it overrides the method.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected boolean isHomeActivity() {
        return false;
    }

    protected boolean shouldShowAds() {
        return true;
    }

    /** Fills the screen's ad slot; the screens override it. */
    public void refreshAds() {
    }

    public void setActivityTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Called from onCreate after super.onCreate and before the title is set.
     */
    protected abstract void setContentLayout();

    protected abstract String getActivityTitle();

    /**
     * Returning false makes onCreate call finish.
     */
    protected abstract boolean isAccessAllowed();

    /**
     * Index 0 is the Up target, so the array must never be empty.
     */
    public abstract String[] getActivityClasses();
}
