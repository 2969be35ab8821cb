/*
 * A Glide module whose two hooks are both empty, so the builder and registry passed to them keep
 * whatever settings they already had.
 */
package org.velsarix.fullhdvideoplayer;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

public class CustomGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(final Context context, final Glide glide, final Registry registry) {
    }

}
