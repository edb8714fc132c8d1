/*
 * Shows a chat message that quotes an earlier message: the reply text goes in the holder's body,
 * and a compact preview of the quoted message goes in a frame above it. The constructor inflates
 * the preview layout into the quote frame once and caches its views. Each bind through
 * layoutVariableViews fills the body, then calls performMsgAbstract, which hides every preview
 * area and shows just one, chosen by the quote bean's type, or a type label when the quoted
 * message is gone. In the Telegram layout the preview frame is moved into the bubble and restyled
 * with TelegramQuoteBackground. Image and video thumbnails that are not yet on disk are downloaded
 * asynchronously, with downloadEles preventing a second download of the same image.
 */
package com.tencent.qcloud.tuikit.tuichat.newui.widget.message.viewholder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.media.g_2;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.chinatelecom.account.api.c.i_2;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.timcommon.component.face.FaceManager;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQChatStyle;
import com.tencent.qcloud.tuikit.timcommon.telegram.WQTelegramTheme;
import com.tencent.qcloud.tuikit.timcommon.util.ImageUtil;
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.QuoteMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.FaceReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.FileReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.ImageReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.MergeReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.SoundReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TextReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.VideoReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.util.ArrayList;
import java.util.List;

import app.util3.AppUtils;

public class QuoteMessageHolder extends TextMessageHolder {
    /**
     * UUIDs of thumbnails whose download has started and not yet finished. The image branch adds
     * to it inside a synchronized block and returns early when a UUID is already present, so a
     * rebind during a download does not start it again. Both download callbacks remove the UUID on
     * success or error, which lets a failed download be retried on a later bind.
     */
    protected final List<String> downloadEles = new ArrayList<>();
    private final ImageView fileIconIv;
    private final TextView fileNameTv;
    private final FrameLayout fileFrame;
    private final ImageView imageIv;
    private final FrameLayout imageFrame;
    private final TextView senderNameTv;
    private final ImageView soundIconIv;
    private final TextView soundTimeTv;
    private final FrameLayout soundFrame;
    private final TextView textTv;
    private final FrameLayout textFrame;
    private final ImageView playIv;
    /**
     * Not final because it holds the frame found by id, and layoutTelegramQuote may later move
     * that same frame to a different parent.
     */
    private FrameLayout quoteContentFrameLayout;

    /**
     * Path of the last thumbnail Glide finished loading into imageIv after a download. It is set
     * on success and cleared on failure, and compared with a new download path to decide whether
     * imageIv must be cleared first.
     */
    protected String mImagePath = null;

    public QuoteMessageHolder(View itemView) {
        super(itemView);
        quoteContentFrameLayout = itemView.findViewById(com.tencent.qcloud.tuikit.timcommon.R.id.quote_content_fl);
        quoteContentFrameLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        // The preview layout is inflated straight into the quote frame, so every later
        // findViewById below searches only inside the preview.
        inflater.inflate(R.layout.quote_message_content_layout_new, quoteContentFrameLayout);
        senderNameTv = quoteContentFrameLayout.findViewById(R.id.sender_name_tv);

        textFrame = quoteContentFrameLayout.findViewById(R.id.text_msg_area);
        textTv = quoteContentFrameLayout.findViewById(R.id.msg_abstract_tv);

        imageFrame = quoteContentFrameLayout.findViewById(R.id.image_video_msg_area);
        imageIv = quoteContentFrameLayout.findViewById(R.id.msg_image_iv);
        playIv = quoteContentFrameLayout.findViewById(R.id.msg_play_iv);

        fileFrame = quoteContentFrameLayout.findViewById(R.id.file_msg_area);
        fileNameTv = quoteContentFrameLayout.findViewById(R.id.file_name_tv);
        fileIconIv = quoteContentFrameLayout.findViewById(R.id.file_icon_iv);

        soundFrame = quoteContentFrameLayout.findViewById(R.id.sound_msg_area);
        soundTimeTv = quoteContentFrameLayout.findViewById(R.id.sound_msg_time_tv);
        soundIconIv = quoteContentFrameLayout.findViewById(R.id.sound_msg_icon_iv);
    }

    /**
     * Restyles the quote preview for the Telegram bubble. This covers the sender colour, the
     * tinted background with an accent bar, and the body text size, with body text limited to two
     * lines. The first block moves the frame and runs only once per holder; the styling after it
     * is reapplied on each bind because the colours depend on the message and its sender.
     */
    private void layoutTelegramQuote(QuoteMessageBean messageInfo) {
        // Once the frame is inside msgArea this check fails, so rebinding a recycled holder does
        // not detach and re-add it again.
        if (quoteContentFrameLayout.getParent() != msgArea) {
            ((ViewGroup) quoteContentFrameLayout.getParent()).removeView(quoteContentFrameLayout);
            LinearLayout.LayoutParams quoteParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            quoteParams.bottomMargin = ScreenUtil.dip2px(4);
            // Inserting at the index of msgContentFrame places the preview just before the message
            // content inside msgArea.
            msgArea.addView(quoteContentFrameLayout, msgArea.indexOfChild(msgContentFrame), quoteParams);
            if (quoteContentFrameLayout.getChildAt(0) != null) {
                // Padding is moved from the inflated child onto the frame itself, so that the
                // drawable background set below covers the padded area, accent bar included.
                quoteContentFrameLayout.getChildAt(0).setPadding(0, 0, 0, 0);
            }
            quoteContentFrameLayout.setPadding(
                    ScreenUtil.dip2px(10),
                    ScreenUtil.dip2px(4),
                    ScreenUtil.dip2px(8),
                    ScreenUtil.dip2px(5)
            );

            // The instanceof check guards the cast: the rule can only be added when the
            // reply-detail layout sits in a RelativeLayout.
            if (msgReplyDetailLayout != null && msgReplyDetailLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams replyParams =
                        (RelativeLayout.LayoutParams) msgReplyDetailLayout.getLayoutParams();
                replyParams.addRule(RelativeLayout.BELOW, com.tencent.qcloud.tuikit.timcommon.R.id.translate_content_fl);
                msgReplyDetailLayout.setLayoutParams(replyParams);
            }
        }

        Context context = itemView.getContext();
        TUIMessageBean quotedMessage = messageInfo.getOriginMessageBean();
        // The quoted message's own sender is preferred as the colour key, and the stored sender
        // name is the fallback when that message is not loaded. The same sender therefore gets the
        // same colour whenever the original is available.
        String senderKey = quotedMessage != null ? quotedMessage.getSender() : messageInfo.getOriginMsgSender();
        // Outgoing bubbles use the palette's self meta colour for every quote, while incoming
        // bubbles pick a colour per sender, which also depends on night mode.
        int senderColor = messageInfo.isSelf()
                ? WQChatStyle.currentPalette(context).selfBubbleMeta
                : WQChatStyle.senderNameColor(senderKey, WQChatStyle.isNight(context));
        quoteContentFrameLayout.setBackground(new TelegramQuoteBackground(
                senderColor,
                ScreenUtil.dip2px(3),
                ScreenUtil.dip2px(6)
        ));
        // This replaces the "nick: " text set in layoutVariableViews, so the Telegram preview
        // shows the name without the trailing colon.
        senderNameTv.setText(messageInfo.getOriginMsgSender());
        senderNameTv.setTextColor(senderColor);
        senderNameTv.setTypeface(Typeface.DEFAULT_BOLD);
        senderNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);

        int bodyColor = messageInfo.isSelf()
                ? WQChatStyle.currentPalette(context).selfBubbleText
                : WQTelegramTheme.incomingText(context);
        textTv.setTextColor(bodyColor);
        textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textTv.setMaxLines(2);
        textTv.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Background for the Telegram quote preview. It fills a rounded rectangle with a faint tint of
     * one colour, then draws an opaque bar of that colour along the left edge. Everything is
     * clipped to the rounded outline, so the bar's outer corners follow the radius.
     */
    public static final class TelegramQuoteBackground extends Drawable {
        private final int color;
        private final int barWidth;
        private final float radius;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Reused on every draw and reset each time, so that a change of bounds between draws is
         * picked up.
         */
        private final Path clip = new Path();

        public TelegramQuoteBackground(int color, int barWidth, float radius) {
            this.color = color;
            this.barWidth = barWidth;
            this.radius = radius;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            clip.reset();
            clip.addRoundRect(new RectF(bounds), radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            // Translucent tint of the accent color, then a solid accent bar on the left edge.
            paint.setColor((color & 0x00ffffff) | (0x24 << 24));
            canvas.drawRect(bounds, paint);
            paint.setColor(color);
            // The bar is barWidth pixels wide and spans the full height. Because of the clip, its
            // top-left and bottom-left corners are rounded.
            canvas.drawRect(bounds.left, bounds.top, bounds.left + barWidth, bounds.bottom, paint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Declared translucent because the tint fill is only partly opaque and the clipped
            // corners are left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }

    private void performFile(FileReplyQuoteBean fileBean) {
        fileFrame.setVisibility(View.VISIBLE);
        fileNameTv.setText(fileBean.getFileName());
    }

    /**
     * Shows the image area for face, image or video quotes. Faces get a fixed square size. Image
     * and video quotes are scaled to the reply image size and keep their aspect ratio. A local
     * file is loaded directly when one exists; otherwise a download is started, and the callback
     * loads the result later.
     */
    private void performImage(TUIReplyQuoteBean quoteBean) {
        imageFrame.setVisibility(View.VISIBLE);
        int roundSize = ScreenUtil.dip2px(1.92f);
        if (quoteBean instanceof FaceReplyQuoteBean) {
            String data = new String(((FaceReplyQuoteBean) quoteBean).getData());
            ViewGroup.LayoutParams layoutParams = imageIv.getLayoutParams();
            if (layoutParams != null) {
                // Both sides are set to the same dimension, so the sticker shows as a square
                // regardless of its source size.
                layoutParams.width = layoutParams.height = itemView.getResources().getDimensionPixelSize(
                        R.dimen.reply_message_image_size);
                imageIv.setLayoutParams(layoutParams);
            }
            FaceManager.loadFace(((FaceReplyQuoteBean) quoteBean).getIndex(), data, imageIv);
            return;
        }

        if (quoteBean instanceof ImageReplyQuoteBean) {
            ImageMessageBean replyBean = (ImageMessageBean) quoteBean.getMessageBean();
            imageIv.setLayoutParams(getImageParams(imageIv.getLayoutParams(), replyBean.getImgWidth(), replyBean.getImgHeight()));

            String path = "";
            List<ImageMessageBean.ImageBean> imageBeans = replyBean.getImageBeanList();
            if (!TextUtils.isEmpty(replyBean.getDataPath())) {
                path = replyBean.getDataPath();
            }
            // A non-empty original-image path overrides the data path read just above, so the
            // original is shown when it is available locally.
            final String originImagePath = TUIChatUtils.getOriginImagePath(replyBean);
            if (!TextUtils.isEmpty(originImagePath)) {
                path = originImagePath;
            }
            if (!TextUtils.isEmpty(path)) {
                GlideEngine.loadCornerImageWithoutPlaceHolder(imageIv, path, null, roundSize);
                return;
            }

            GlideEngine.clear(imageIv);
            // Only the first image entry of type 1 is downloaded, and the method returns right
            // after starting it. When there is no such entry, imageIv stays cleared.
            for (int i = 0; i < imageBeans.size(); i++) {
                ImageMessageBean.ImageBean img = imageBeans.get(i);
                if (img.getType() == 1) {
                    synchronized (downloadEles) {
                        if (downloadEles.contains(img.getUUID())) {
                            return;
                        } else {
                            downloadEles.add(img.getUUID());
                        }
                    }
                    final String imagePath = ImageUtil.generateImagePath(img.getUUID(), 1);
                    // imageIv is cleared again only when the new path differs from the last one
                    // loaded, so a view already showing this same thumbnail keeps it during the
                    // download.
                    if (!imagePath.equals(mImagePath)) {
                        GlideEngine.clear(imageIv);
                    }
                    img.downloadImage(imagePath, new ImageMessageBean.ImageBean.ImageDownloadCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            downloadEles.remove(img.getUUID());
                            TUIChatLog.e("MessageAdapter img getImage", code + ":" + msg);
                        }

                        @Override
                        public void onProgress(long curSize, long totalSize) {
                            TUIChatLog.i("downloadImage progress current:", i_2.i(curSize, totalSize, ", total:"));
                        }

                        @Override
                        public void onSuccess() {
                            downloadEles.remove(img.getUUID());
                            // The downloaded path is stored on the bean, so a later bind takes the
                            // local-path branch above and does not download again.
                            replyBean.setDataPath(imagePath);
                            // The view is fetched through the holder rather than captured
                            // directly, so the image lands in this holder's image view when the
                            // callback runs.
                            GlideEngine.loadCornerImageWithoutPlaceHolder(getImageIv(QuoteMessageHolder.this), replyBean.getDataPath(), new RequestListener() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                    mImagePath = null;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    mImagePath = imagePath;
                                    return false;
                                }
                            }, roundSize);
                        }
                    });
                    return;
                }
            }
            return;
        }

        if (quoteBean instanceof VideoReplyQuoteBean) {
            VideoMessageBean replyBean = (VideoMessageBean) quoteBean.getMessageBean();
            ViewGroup.LayoutParams layoutParams = imageIv.getLayoutParams();
            ViewGroup.LayoutParams params = getImageParams(layoutParams, replyBean.getImgWidth(), replyBean.getImgHeight());
            imageIv.setLayoutParams(params);
            playIv.setLayoutParams(params);
            playIv.setVisibility(View.VISIBLE);
            // A local snapshot is loaded directly. Otherwise the snapshot is downloaded into the
            // image download directory, with its UUID as the file name.
            if (!TextUtils.isEmpty(replyBean.getSnapshotPath())) {
                GlideEngine.loadCornerImageWithoutPlaceHolder(imageIv, replyBean.getSnapshotPath(), null, roundSize);
                return;
            }

            GlideEngine.clear(imageIv);
            synchronized (downloadEles) {
                if (!downloadEles.contains(replyBean.getSnapshotUUID())) {
                    downloadEles.add(replyBean.getSnapshotUUID());
                }
            }
            final String imagePath = TUIConfig.getImageDownloadDir() + replyBean.getSnapshotUUID();
            replyBean.downloadSnapshot(imagePath, new VideoMessageBean.VideoDownloadCallback() {
                @Override
                public void onError(int code, String msg) {
                    downloadEles.remove(replyBean.getSnapshotUUID());
                    TUIChatLog.e("MessageAdapter video getImage", code + ":" + msg);
                }

                @Override
                public void onProgress(long curSize, long totalSize) {
                    TUIChatLog.i("downloadSnapshot progress current:", i_2.i(curSize, totalSize, ", total:"));
                }

                @Override
                public void onSuccess() {
                    downloadEles.remove(replyBean.getSnapshotUUID());
                    // Saving the snapshot path means later binds of this bean take the direct-load
                    // branch above.
                    replyBean.setSnapshotPath(imagePath);
                    GlideEngine.loadCornerImageWithoutPlaceHolder(getImageIv(QuoteMessageHolder.this), replyBean.getSnapshotPath(), null, roundSize);
                }
            });
        }
    }

    /**
     * Every preview area is hidden first, so a recycled holder never shows the area left over from
     * the previous message. A null origin message means the quoted message could not be found, and
     * then only a fallback text is shown.
     */
    private void performMsgAbstract(QuoteMessageBean messageBean) {
        resetAll();

        TUIMessageBean originMsg = messageBean.getOriginMessageBean();
        TUIReplyQuoteBean quoteBean = messageBean.getReplyQuoteBean();
        if (originMsg != null) {
            performQuote(quoteBean, messageBean);
        } else {
            performNotFound(quoteBean, messageBean);
        }
    }

    /**
     * When the quoted message is missing, the text is built from its type string and its default
     * abstract. For file types the abstract is emptied, so only the type string goes into that
     * text.
     */
    private void performNotFound(TUIReplyQuoteBean quoteBean, QuoteMessageBean messageBean) {
        String typeStr = ChatMessageParser.getMsgTypeStr(quoteBean.getMessageType());
        String defaultSummary = quoteBean.getDefaultAbstract();
        if (ChatMessageParser.isFileType(quoteBean.getMessageType())) {
            defaultSummary = "";
        }
        performTextMessage(g_2.k(typeStr, defaultSummary));
    }

    private void performQuote(TUIReplyQuoteBean quoteBean, QuoteMessageBean messageBean) {
        boolean isTextQuote = quoteBean instanceof TextReplyQuoteBean;
        // Text quotes show their own text, while merged-message quotes show the original message's
        // abstract. Any type that is not handled below falls back to the default abstract.
        if (isTextQuote || quoteBean instanceof MergeReplyQuoteBean) {
            performTextMessage(isTextQuote ? ((TextReplyQuoteBean) quoteBean).getText() : messageBean.getOriginMsgAbstract());
        } else if (quoteBean instanceof FileReplyQuoteBean) {
            performFile((FileReplyQuoteBean) quoteBean);
        } else if (quoteBean instanceof SoundReplyQuoteBean) {
            performSound((SoundReplyQuoteBean) quoteBean);
        } else if (quoteBean instanceof ImageReplyQuoteBean || quoteBean instanceof VideoReplyQuoteBean || quoteBean instanceof FaceReplyQuoteBean) {
            performImage(quoteBean);
        } else {
            performTextMessage(quoteBean.getDefaultAbstract());
        }
    }

    private void performSound(SoundReplyQuoteBean soundBean) {
        soundFrame.setVisibility(View.VISIBLE);
        // The duration is followed by two apostrophes, so a value of 5 is shown as 5''.
        soundTimeTv.setText((soundBean.getDuring()) + "''");
    }

    private void performTextMessage(String text) {
        textFrame.setVisibility(View.VISIBLE);
        // The quoted text goes through the same AppUtils.decryptText step as the reply body before
        // emoji handling renders it into textTv.
        text = AppUtils.decryptText(text);
        FaceManager.handlerEmojiText(textTv, text, false);
    }

    private void resetAll() {
        textFrame.setVisibility(View.GONE);
        imageFrame.setVisibility(View.GONE);
        fileFrame.setVisibility(View.GONE);
        soundFrame.setVisibility(View.GONE);
        playIv.setVisibility(View.GONE);
    }

    /**
     * Forward and reply-detail modes always use the other-side text colour, whoever sent the
     * message. In normal mode the colour follows isSelf.
     */
    private void setThemeColor(TUIMessageBean msg) {
        int resId;
        if (isForwardMode || isReplyDetailMode) {
            resId = TUIThemeManager.getAttrResId(msgBodyText.getContext(), R.attr.chat_other_msg_text_color);
            int color = msgBodyText.getResources().getColor(resId);
            msgBodyText.setTextColor(color);
        } else {
            if (msg.isSelf()) {
                resId = TUIThemeManager.getAttrResId(msgBodyText.getContext(), R.attr.chat_self_msg_text_color);
                int color = msgBodyText.getResources().getColor(resId);
                msgBodyText.setTextColor(color);
            } else {
                resId = TUIThemeManager.getAttrResId(msgBodyText.getContext(), R.attr.chat_other_msg_text_color);
                int color = msgBodyText.getResources().getColor(resId);
                msgBodyText.setTextColor(color);
            }
        }
    }

    /**
     * Static accessor that the download callbacks use to reach this holder's image view.
     */
    public static ImageView getImageIv(QuoteMessageHolder holder) {
        return holder.imageIv;
    }

    /**
     * Scales the longer side to the reply image size and keeps the aspect ratio, using integer
     * arithmetic. With a size of 100, 400x200 gives 100x50, 200x400 gives 50x100, and equal sides
     * take the else branch to give 100x100. If either dimension is 0, the params are returned
     * unchanged, which also avoids dividing by zero. The passed params object is modified in place
     * and returned.
     */
    public ViewGroup.LayoutParams getImageParams(ViewGroup.LayoutParams lp, int w, int h) {
        if (w != 0 && h != 0) {
            int size = itemView.getResources().getDimensionPixelSize(R.dimen.reply_message_image_size);
            if (w > h) {
                lp.width = size;
                lp.height = size * h / w;
            } else {
                lp.width = size * w / h;
                lp.height = size;
            }
        }
        return lp;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        // Binds the reply body and the quote preview, wires the click handlers, then applies theme
        // colours and, when needed, the Telegram styling. In forward and reply-detail modes it
        // stops before the selectable-text setup.
        msg.setSelectText(msg.getExtra());
        QuoteMessageBean data = (QuoteMessageBean) msg;
        String text = data.getContentMessageBean().getExtra();
        text = AppUtils.decryptText(text);
        String nick = data.getOriginMsgSender();
        // The ": " suffix remains only outside the Telegram layout; layoutTelegramQuote sets the
        // name again without it.
        senderNameTv.setText(nick + ": ");
        boolean handled = false;
        FaceManager.handlerEmojiText(msgBodyText, text, false);
        performMsgAbstract(data);

        // A long press on the message area selects the whole body text rather than opening a
        // default menu.
        msgArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectableTextHelper.selectAll();
                return true;
            }
        });
        // A tap on the quote preview reports this position and the quote message to the item click
        // listener, if one is set.
        quoteContentFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onReplyMessageClick(v, position, data);
                }
            }
        });
        setThemeColor(msg);
        // This call comes after setThemeColor, so the Telegram styling of the preview is applied
        // last. It runs on every bind, which keeps the sender-based colours correct for recycled
        // holders.
        if (isTelegramLayout()) {
            layoutTelegramQuote(data);
        }

        if (isForwardMode || isReplyDetailMode) {
            return;
        }
        // The emoji pass is repeated only here, to get its result into handled. An empty text
        // leaves handled false, and that value is passed on to the selectable-text helper.
        if (!TextUtils.isEmpty(text)) {
            handled = FaceManager.handlerEmojiText(msgBodyText, text, false);
        }

        setSelectableTextHelper(msg, msgBodyText, position, handled);
    }
}
