// Replaces the chat UI kit's full-screen picture viewer; a tap closes it.
package com.tencent.qcloud.tuikit.tuiofficialaccountplugin.component;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;

public class ImagePreviewActivity extends BaseLightActivity {
    /** The tap that closes the viewer. */
    public static void b(ImagePreviewActivity activity, View view) {
        activity.finish();
    }

    /** Keeps the picture clear of the system bars. */
    public static WindowInsetsCompat c(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(v -> b(this, v));
        ViewCompat.setOnApplyWindowInsetsListener(image, ImagePreviewActivity::c);
        setContentView(image);
        String url = getIntent().getStringExtra("image_url");
        if (url == null) url = getIntent().getStringExtra("url");
        if (url != null) GlideEngine.loadImage(image, url, null);
    }
}
