/*
 * Shows each ReportReasonBean in dataList as a plain TextView row built in code. A row counts as
 * selected when its bean is the very object held in the host activity's selectedReason. Taps go to
 * a MultiActionClickListener built with this adapter, the bean and 12.
 */
package app.report;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.MultiActionClickListener;

import com.calviro.im.bean.ReportReasonBean;
import com.calviro.im.profile.newui.ReportChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The report reasons as one tappable row each; the chosen reason is kept on the report screen and
 * shown ticked.
 */
public final class ReportReasonAdapter extends RecyclerView.Adapter<ReportReasonAdapter.ReasonHolder> {
    public final Context context;
    public final ReportChatActivity host;
    public List<ReportReasonBean> dataList = new ArrayList<>();

    public ReportReasonAdapter(Context context, ReportChatActivity host) {
        this.context = context;
        this.host = host;
    }


    @Override
    public ReasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Converts 14 dp into pixels for the screen; for example, it becomes 28 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // MATCH_PARENT width lets the text view, and so its click area, span the whole row.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ReasonHolder(row);
    }

    @Override
    public void onBindViewHolder(ReasonHolder holder, int position) {
        ReportReasonBean reason = dataList.get(position);
        // Selection is by identity, not equality, so an equal copy of the chosen bean shows
        // unticked.
        boolean selected = host.selectedReason == reason;
        // Text, colour and listener are all set on every bind, so a recycled row never keeps
        // another reason's tick or click target.
        holder.text.setText((selected ? "✓ " : "") + reason.getReasonDescription());
        holder.text.setTextColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
        holder.text.setOnClickListener(new MultiActionClickListener(this, reason, 12));
    }

    @Override
    public int getItemCount() {
        // dataList is public and may be set to null, which counts as an empty list.
        return dataList == null ? 0 : dataList.size();
    }

    public static final class ReasonHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ReasonHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
