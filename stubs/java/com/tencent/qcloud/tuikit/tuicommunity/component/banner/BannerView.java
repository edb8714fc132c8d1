// Replaces the chat UI kit's banner: pictures shown one at a time, each with its click action.
package com.tencent.qcloud.tuikit.tuicommunity.component.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class BannerView extends HorizontalScrollView {
    public static class BannerItem {
        private Object imageUri;
        private View.OnClickListener onClickListener;

        public Object getImageUri() { return imageUri; }
        public void setImageUri(Object imageUri) { this.imageUri = imageUri; }
        public View.OnClickListener getOnClickListener() { return onClickListener; }
        public void setOnClickListener(View.OnClickListener listener) { this.onClickListener = listener; }
    }

    private final LinearLayout strip;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setBannerData(List<BannerItem> items) {
        strip.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        for (BannerItem item : items) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (item.getImageUri() instanceof Integer) image.setImageResource((Integer) item.getImageUri());
            else if (item.getImageUri() != null) image.setImageURI(android.net.Uri.parse(item.getImageUri().toString()));
            image.setOnClickListener(item.getOnClickListener());
            strip.addView(image, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
