/*
 * Connects the single media screen's layout to its activity. The constructor fills the pager,
 * background layout and toolbar fields from views under v, and unbind nulls those three fields.
 * The activity reference is cleared on the first unbind, so a second call throws
 * IllegalStateException.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velsarix.fullhdvideoplayer.views.HackyViewPager;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class Vid_SingleMediaActivity_ViewBinding implements Unbinder {
    private Vid_SingleMediaActivity activity;

    public Vid_SingleMediaActivity_ViewBinding(Vid_SingleMediaActivity activity, View v) {
        this.activity = activity;

        // Throws with the field's name in the message if the id is missing under v or the view is
        // not of the given type.
        activity.mViewPager = Utils.findRequiredViewAsType(v, R.id.photos_pager, "field 'mViewPager'", HackyViewPager.class);
        activity.activityBackground = Utils.findRequiredViewAsType(v, R.id.PhotoPager_Layout, "field 'activityBackground'", RelativeLayout.class);
        activity.toolbar = Utils.findRequiredViewAsType(v, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        Vid_SingleMediaActivity target = this.activity;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        target.mViewPager = null;
        target.activityBackground = null;
        target.toolbar = null;
    }
}
