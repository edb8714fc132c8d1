/*
 * Compound view that inflates the add-community layout, wires its create and join buttons to open
 * their activities, and fills a banner with two items that each open a web page. Every constructor
 * calls init, which inflates first and then attaches listeners, so the button and banner fields
 * are set before use.
 */
package com.tencent.qcloud.tuikit.tuicommunity.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tencent.qcloud.tuikit.tuicommunity.R;
import com.tencent.qcloud.tuikit.tuicommunity.component.banner.BannerView;
import com.tencent.qcloud.tuikit.tuicommunity.ui.page.CreateCommunityActivity;
import com.tencent.qcloud.tuikit.tuicommunity.ui.page.JoinCommunityActivity;
import com.tencent.qcloud.tuikit.tuicommunity.utils.CommunityUtil;

import java.util.ArrayList;

public class AddCommunityView extends FrameLayout {
    /**
     * Request code sent with the create screen, so the host activity's onActivityResult can tell
     * its result apart.
     */
    private static final int CREATE_CODE = 1;
    private View createBtn;
    private View joinBtn;
    private BannerView bannerView;

    public AddCommunityView(@NonNull Context context) {
        super(context);
        init();
    }

    public AddCommunityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddCommunityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AddCommunityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        // Passing this as root attaches the layout to this view and returns this view, so the
        // lookups below search it.
        View view = mLayoutInflater.inflate(R.layout.community_add_community_layout, this);
        createBtn = view.findViewById(R.id.create_community);
        joinBtn = view.findViewById(R.id.join_community);
        bannerView = view.findViewById(R.id.banner_view);
        initEvent();
    }

    private void initEvent() {
        createBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view must be created with an Activity context, since this handler casts
                // getContext() to start the create screen for a result.
                Intent intent = new Intent(getContext(), CreateCommunityActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, CREATE_CODE);
            }
        });

        joinBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Join opens its screen without waiting for a result.
                Intent intent = new Intent(getContext(), JoinCommunityActivity.class);
                ((Activity) getContext()).startActivity(intent);
            }
        });
        final ArrayList<BannerView.BannerItem> bannerList = new ArrayList<>();
        BannerView.BannerItem item = new BannerView.BannerItem();
        item.setImageUri(R.drawable.community_introduction);
        // Clicking this item opens its fixed page through CommunityUtil.openWebUrl with the view's
        // context.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityUtil.openWebUrl(getContext(), "https://cloud.tencent.com/document/product/269/75979");
            }
        });
        bannerList.add(item);
        item = new BannerView.BannerItem();
        item.setImageUri(R.drawable.community_im_new);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityUtil.openWebUrl(getContext(), "https://cloud.tencent.com/act/pro/imnew?from=17971");
            }
        });
        bannerList.add(item);
        // The banner gets its data only here, during construction.
        bannerView.setBannerData(bannerList);
    }
}
