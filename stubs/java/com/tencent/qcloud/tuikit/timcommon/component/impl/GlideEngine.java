// Replaces the chat UI kit's image loader, over the Glide library.
package com.tencent.qcloud.tuikit.timcommon.component.impl;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideEngine {
    private static final int DEFAULT_ICON = android.R.drawable.sym_def_app_icon;

    public static void clear(ImageView imageView) {
        Glide.with(imageView.getContext()).clear(imageView);
    }

    public static void loadImage(ImageView imageView, Object uri, RequestListener<Drawable> listener) {
        if (uri == null || (uri instanceof String && TextUtils.isEmpty((String) uri))) {
            Glide.with(imageView.getContext()).clear(imageView);
            return;
        }
        Glide.with(imageView.getContext()).load(uri).listener(listener).into(imageView);
    }

    public static void loadUserIcon(ImageView imageView, Object uri) {
        loadUserIcon(imageView, uri, 0);
    }

    public static void loadUserIcon(ImageView imageView, Object uri, int radius) {
        RequestOptions options = new RequestOptions().placeholder(DEFAULT_ICON).error(DEFAULT_ICON);
        if (radius > 0) options = options.transform(new RoundedCorners(radius));
        Object source = uri instanceof String && TextUtils.isEmpty((String) uri) ? null : uri;
        Glide.with(imageView.getContext()).load(source == null ? DEFAULT_ICON : source).apply(options).into(imageView);
    }

    public static void loadUserIcon(ImageView imageView, Object uri, int defaultResId, int radius) {
        RequestOptions options = new RequestOptions().placeholder(defaultResId).error(defaultResId);
        if (radius > 0) options = options.transform(new RoundedCorners(radius));
        Object source = uri instanceof String && TextUtils.isEmpty((String) uri) ? null : uri;
        Glide.with(imageView.getContext()).load(source == null ? (Object) defaultResId : source).apply(options).into(imageView);
    }

    public static void loadCornerImageWithoutPlaceHolder(ImageView imageView, Object uri,
                                                         RequestListener<Drawable> listener, float radius) {
        RequestOptions options = radius > 0 ? new RequestOptions().transform(new RoundedCorners((int) radius))
                : new RequestOptions();
        Glide.with(imageView.getContext()).load(uri).apply(options).listener(listener).into(imageView);
    }
}
