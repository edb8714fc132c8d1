/*
 * Displays an official notice message as an optional rounded image above optional text, inside the
 * usual chat bubble. layoutVariableViews checks the message type and passes it to performImage.
 * performImage sizes the image with getImageParams, loads it through Glide, shows or hides the
 * text, and then sets the bubble background for the sender's or the receiver's side. The highlight
 * methods tint only the image view's current drawable, so they do nothing while that view holds no
 * drawable.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.OfficialNoticeMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.OfficialNoticeMessageBean;

public class OfficialNoticeMessageHolder extends MessageContentHolder {
    /**
     * Upper bound in pixels for the image width, and the height cap used when scaling portrait
     * images.
     */
    private static final int DEFAULT_MAX_SIZE = 540;
    private ImageView contentImage;
    private TextView contentText;

    public OfficialNoticeMessageHolder(View itemView) {
        super(itemView);
        contentImage = itemView.findViewById(R.id.content_image_iv);
        contentText = itemView.findViewById(R.id.content_text_tv);
    }

    /**
     * Sets only the width, plus a bottom margin when there is text; the height in the passed
     * params is left unchanged. A missing size (either side 0) gives 540. Landscape images are
     * capped, so 800x600 gives 540 and 300x200 gives 300. Otherwise the width is scaled by the
     * capped height in integer maths, so 400x1080 gives 400*540/1080 = 200 and 300x400 keeps 300.
     */
    private LinearLayout.LayoutParams getImageParams(LinearLayout.LayoutParams params, OfficialNoticeMessageBean message) {
        OfficialNoticeMessage data = message.getOfficialNoticeMessage();
        int maxWidth = DEFAULT_MAX_SIZE;
        int maxHeight = DEFAULT_MAX_SIZE;
        if (data.imageWidth == 0 || data.imageHeight == 0) {
            params.width = maxWidth;
        } else {
            double imageWidth = data.imageWidth;
            double imageHeight = data.imageHeight;
            if (imageWidth > imageHeight) {
                params.width = imageWidth > maxWidth ? maxWidth : (int) imageWidth;
            } else {
                params.width = (int) imageWidth * (imageHeight > maxHeight ? maxHeight : (int) imageHeight) / (int) imageHeight;
            }
            if (!TextUtils.isEmpty(data.text)) {
                // 8dp is converted to pixels with the display density to separate the image from
                // the text below it.
                int pdMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, contentImage.getResources().getDisplayMetrics());
                params.setMargins(0, 0, 0, pdMargin);
            }
        }
        return params;
    }

    private void performImage(final OfficialNoticeMessageBean message, final int position) {
        OfficialNoticeMessage data = message.getOfficialNoticeMessage();
        if (TextUtils.isEmpty(data.imageUrl)) {
            contentImage.setVisibility(View.GONE);
        } else {
            contentImage.setVisibility(View.VISIBLE);
            // The view's existing params are changed and applied again, so this cast requires the
            // image to sit inside a LinearLayout.
            contentImage.setLayoutParams(getImageParams((LinearLayout.LayoutParams) contentImage.getLayoutParams(), message));
            RequestOptions options = new RequestOptions().fitCenter().transform(new RoundedCorners(10));
            Glide.with(TUILogin.getAppContext()).load(data.imageUrl).apply(options).into(contentImage);
            // In multi-select mode a tap on the image is forwarded to onItemClickListener as a
            // message click. Otherwise an empty listener keeps the image clickable, so taps on it
            // do nothing.
            if (isMultiSelectMode) {
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onMessageClick(v, position, message);
                        }
                    }
                });
            } else {
                contentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        if (TextUtils.isEmpty(data.text)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(data.text);
        }

        // With no reactions the bubble padding is removed so the image and text reach the edges;
        // the background is set again just below in either case.
        if (message.getMessageReactBean() == null || (message.getMessageReactBean().getReactSize() <= 0)) {
            msgArea.setBackground(null);
            msgArea.setPadding(0, 0, 0, 0);
        }

        if (message.isSelf()) {
            // A custom bubble from properties is used only when it has a constant state, and
            // newDrawable gives this view its own drawable instance rather than one shared between
            // holders. Otherwise the theme's self or other bubble attribute is used.
            if (properties.getRightBubble() == null || properties.getRightBubble().getConstantState() == null) {
                msgArea.setBackgroundResource(TUIThemeManager.getAttrResId(itemView.getContext(),
                        com.tencent.qcloud.tuikit.timcommon.R.attr.chat_bubble_self_bg));
            } else {
                msgArea.setBackground(properties.getRightBubble().getConstantState().newDrawable());
            }
        } else {
            if (properties.getLeftBubble() == null || properties.getLeftBubble().getConstantState() == null) {
                msgArea.setBackgroundResource(TUIThemeManager.getAttrResId(itemView.getContext(),
                        com.tencent.qcloud.tuikit.timcommon.R.attr.chat_bubble_other_bg));
            } else {
                msgArea.setBackground(properties.getLeftBubble().getConstantState().newDrawable());
            }
        }
    }

    @Override
    public void clearHighLightBackground() {
        Drawable drawable = contentImage.getDrawable();
        if (drawable != null) {
            drawable.setColorFilter(null);
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.custom_message_official_notice_layout;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // Any other message type returns early and leaves the views as the previous bind left
        // them.
        if (!(msg instanceof OfficialNoticeMessageBean)) {
            return;
        }
        OfficialNoticeMessageBean message = (OfficialNoticeMessageBean) msg;
        performImage(message, position);
    }

    @Override
    public void setHighLightBackground(int color) {
        Drawable drawable = contentImage.getDrawable();
        if (drawable != null) {
            // SRC_ATOP tints only the image's opaque pixels; clearHighLightBackground removes the
            // filter again.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
