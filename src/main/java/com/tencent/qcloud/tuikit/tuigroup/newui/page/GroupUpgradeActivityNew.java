/*
 * Loads the list of group level plans from the server and lets the user pick one and submit an
 * upgrade for the group id passed as the "tId" extra. The config response data is serialized back
 * to JSON and parsed into GroupLevelBean objects, which the adapter renders as a header, one row
 * per level, and a footer summarizing the selected level with a confirm button. Tapping a row
 * changes the selection and rebinds the list. The footer button reports through
 * OnActionClickListener to onUpgrade, which validates its input and posts the tid and levelId,
 * then shows the server's message.
 */
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.bean.BaseResponseData;
import com.chen.apilibrary.bean.GroupLevelBean;
import com.chen.apilibrary.http.HttpClient;
import com.chen.apilibrary.http.HttpInterface;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.ShadeImageView;
import com.tencent.qcloud.tuikit.timcommon.component.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuigroup.R;

import app.ui.layout.ViewUtils;
import app.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupUpgradeActivityNew extends BaseLightActivity {

    private RecyclerView rcList;

    private GroupUpgradeAdapter groupUpgradeAdapter;

    /**
     * Group id from the intent; it may be null or empty, and that is only checked when an upgrade
     * is attempted.
     */
    private String tId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_upgrade_activity_new);
        tId = getIntent().getStringExtra("tId");
        View back = findViewById(R.id.back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rcList = findViewById(R.id.rcList);
        groupUpgradeAdapter = new GroupUpgradeAdapter(this);
        rcList.setAdapter(groupUpgradeAdapter);
        rcList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The request starts before the click listener is set; this works because the footer's
        // click handler reads the listener field when clicked, not when bound.
        getGroupLevelConfig();
        groupUpgradeAdapter.setOnActionClickListener(new OnActionClickListener() {
            @Override
            public void onUpgrade(GroupLevelBean data) {
                // An empty or missing tId blocks the submit with a toast.
                if (TextUtils.isEmpty(tId)) {
                    ToastUtil.toastShortMessage("tId is Empty");
                    return;
                }
                // Rejects a call that carries no selected level.
                if (data == null) {
                    ToastUtil.toastShortMessage("请先选择开通的类型");
                    return;
                }
                upgradeSubmit(data);
            }
        });
    }

    private void getGroupLevelConfig() {
        ViewUtils.showProgressDialog(this, "", false);
        HttpClient.getGroupLevelConfig(new BaseRequestBean(), new HttpInterface() {
            @Override
            public void onSuccess(int requestCode, BaseResponseData baseResponseDta) {
                // Re-serializing the untyped response data and parsing it again converts it into
                // typed GroupLevelBean objects; a null result leaves the adapter unchanged.
                List<GroupLevelBean> list = JSON.parseArray(JSON.toJSONString(baseResponseDta.getData()), GroupLevelBean.class);
                if (list != null) {
                    groupUpgradeAdapter.setData((ArrayList<GroupLevelBean>) list);
                }
            }

            @Override
            public void onFailure(int requestCode, String error) {
                // On failure the list stays as just the header and footer.
                ToastUtil.toastLongMessage(error);
            }

            @Override
            public void onComplete() {

            }
        }, 1);
    }

    private void upgradeSubmit(GroupLevelBean data) {
        ViewUtils.showProgressDialog(this, "", false);
        BaseRequestBean bean = new BaseRequestBean();
        // The server receives the group id under "tid" and the chosen bean's id under "levelId".
        bean.addParams("tid", tId);
        bean.addParams("levelId", data.getId());
        HttpClient.openGroup(bean, new HttpInterface() {
            @Override
            public void onSuccess(int requestCode, BaseResponseData baseResponseDta) {
               // Success only shows the server's message; the screen stays open and the list is
               // not reloaded.
               ToastUtil.toastShortMessage(baseResponseDta.getMsg());
            }

            @Override
            public void onFailure(int requestCode, String error) {
                ToastUtil.toastLongMessage(error);
            }

            @Override
            public void onComplete() {

            }
        }, 1);
    }

    /**
     * Lays out the list as a header at position 0, data rows in between, and a footer at the last
     * position; it tracks the selected level and the action listener.
     */
    public class GroupUpgradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Owned by the adapter; setData copies the incoming beans into it instead of keeping the
         * caller's list.
         */
        ArrayList<GroupLevelBean> data = new ArrayList<>();

        private static final int TYPE_HEADER = 0;  // 头部类型
        private static final int TYPE_ITEM = 1;    // 普通内容类型
        private static final int TYPE_FOOTER = 2;  // 底部类型

        private OnActionClickListener onActionClickListener;

        private Context mContext;

        /**
         * The level highlighted in the list and shown in the footer; it defaults to the first
         * level of the first non-empty load and is kept across later loads.
         */
        private GroupLevelBean selectedData;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            switch (viewType) {
                case TYPE_HEADER:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_upgrade_header, parent, false);
                    return new HeaderViewHolder(view);
                case TYPE_FOOTER:
                    View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_group_upgrade_footer, parent, false);
                    return new FooterViewHolder(view1);
                default:
                    // Item rows are inflated with the enclosing activity as context, while the
                    // header and footer use the parent's context.
                    View itemView = LayoutInflater.from(GroupUpgradeActivityNew.this).inflate(R.layout.layout_group_upgrade_item, parent, false);
                    return new ItemViewHolder(itemView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With three levels the count is 5: position 0 is the header, 1 to 3 are rows, and 4
            // is the footer. With no levels, position 1 is the footer.
            if (position == 0) {
                return TYPE_HEADER;  // 第一项为头部
            } else if (position == getItemCount() - 1) {
                return TYPE_FOOTER;  // 最后一项为尾部
            } else {
                return TYPE_ITEM;  // 其他项为普通内容
            }
        }

        public GroupUpgradeAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getItemCount() {
            // Two extra slots for the header and footer, so an empty list still shows both.
            return data.size() + 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Row position p reads data index p - 1 to skip the header, so position 1 binds the
            // first level.
            if (holder instanceof HeaderViewHolder) {
                // 头部不需要绑定数据
            } else if (holder instanceof FooterViewHolder) {
                // 绑定底部数据
                bindFooterView((FooterViewHolder) holder, selectedData);
            }  else if (holder instanceof ItemViewHolder) {
                // 绑定普通项的数据
                GroupLevelBean itemData = data.get(position - 1);
                bindItemView((ItemViewHolder) holder, itemData);
            }
        }

        private void bindFooterView(FooterViewHolder holder, GroupLevelBean data) {
            // With no selection the footer keeps its layout's default text and gets no click
            // handler.
            if (data == null) {
                return;
            }
            holder.tvName.setText(data.getLevelName());
            holder.tvPrice.setText(AppHelper.formatPrice(data.getMonthlyFee()));
            // The handler captures the bean selected at bind time; each selection change rebinds
            // the footer, so the captured bean matches the current selection.
            holder.btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onActionClickListener != null){
                        onActionClickListener.onUpgrade(data);
                    }
                }
            });
        }

        private void bindItemView(ItemViewHolder holder, GroupLevelBean data) {
            holder.tvName.setText(data.getLevelName());
            holder.tvPrice.setText(AppHelper.formatPrice(data.getMonthlyFee()));
            holder.tvRemark.setText(data.getRemark());
            // The same radius shapes the icon view and is passed to the image load.
            int radius = mContext.getResources().getDimensionPixelSize(R.dimen.demo_profile_face_radius);
            holder.siIcon.setRadius(radius);
            if (!TextUtils.isEmpty(data.getLevelImage())) {
                GlideEngine.loadUserIcon(holder.siIcon, data.getLevelImage(), radius);
            } else {
                // With no image URL, the icon gets a gradient background; mutate() gives this view
                // its own drawable so setting colors does not change other views that share the
                // resource. The cast requires the background to be a GradientDrawable.
                holder.siIcon.setBackgroundResource(R.drawable.bg_vip_1); // 先刷形状，再改背景
                GradientDrawable bg = (GradientDrawable) holder.siIcon.getBackground().mutate(); // 拿到可防串改的副本
                int levelValue = data.getLevelValue();
                String startColor, endColor;
                // Levels 1 to 6 use fixed color pairs; any other value falls back to colors
                // computed from hue.
                switch (levelValue) {
                    case 1:
                        startColor = "#EB9A66";
                        endColor = "#F87345";
                        break;
                    case 2:
                        startColor = "#6C78E3";
                        endColor = "#7452AA";
                        break;
                    case 3:
                        startColor = "#E88CEA";
                        endColor = "#F06A82";
                        break;
                    case 4:
                        startColor = "#51B0FA";
                        endColor = "#31E7FB";
                        break;
                    case 5:
                        startColor = "#5BA8FA";
                        endColor = "#30E6FC";
                        break;
                    case 6:
                        startColor = "#50E98F";
                        endColor = "#42F1C6";
                        break;
                    default:
                        // 其他等级：用 HSV 渐变兜底
                        startColor = getOtherVipColor(levelValue);
                        // The end color is taken 10 levels further along the hue wheel; for level
                        // 7 the start hue is 84 and the end hue is 204.
                        endColor = getOtherVipColor(levelValue + 10);
                }
                // Both hex strings are parsed into color ints, in start-to-end order.
                bg.setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
            }
            // The highlight is decided by matching ids, not by object identity.
            boolean isSelector = selectedData != null && selectedData.getId() == data.getId();
            holder.itemView.setSelected(isSelector);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedData = data;
                    // The full rebind refreshes the old and new row highlights and the footer,
                    // which binds from selectedData.
                    notifyDataSetChanged();
                }
            });
        }

        // 1~6级以外的等级用 HSV 取色兜底
        private String getOtherVipColor(int level) {
            // Hue is 12 degrees per level, so level 15 gives 180.
            float hue = (360f * level / 30f); // 30级映射到0~360
            int c = Color.HSVToColor(new float[]{hue, 1f, 1f});
            // The mask drops the alpha byte, leaving six uppercase hex digits that
            // Color.parseColor accepts.
            return String.format("#%06X", (0xFFFFFF & c));
        }

        // 头部 ViewHolder
        public static class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        // 普通内容 ViewHolder
        public static class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvPrice;
            TextView tvRemark;
            ShadeImageView siIcon;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                tvPrice = itemView.findViewById(R.id.tvPrice);
                tvRemark = itemView.findViewById(R.id.tvRemark);
                siIcon = itemView.findViewById(R.id.siIcon);
            }
        }

        // 底部 ViewHolder
        public static class FooterViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvPrice;
            TextView btnOk;

            public FooterViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                tvPrice = itemView.findViewById(R.id.tvPrice);
                btnOk = itemView.findViewById(R.id.btnOk);
            }
        }

        public void setData(ArrayList<GroupLevelBean> data) {
            if (data == null) {
                return;
            }
            // A new list selects its first level only when nothing is selected yet; a later reload
            // keeps the earlier selection even if that level is absent.
            if(selectedData == null && !data.isEmpty()){
                selectedData = data.get(0);
            }
            // Clearing before adding replaces the rows rather than appending them.
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
            this.onActionClickListener = onActionClickListener;
        }
    }

    /**
     * Raised by the footer's confirm button with the bean that was selected when the footer was
     * last bound.
     */
    public interface OnActionClickListener{
        void onUpgrade(GroupLevelBean data) ;
    }
}
