/*
 * Builds each row in code as a plain padded TextView and labels it with the key at that position
 * in the activity's languages map. The row at selectedIndex gets a tick and the highlight color.
 * The row count comes from the same map. Each row's click goes to a SwitchClickListener holding
 * this adapter and that row's name.
 */
package app.ui2;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.SwitchClickListener;

import com.calviro.im.login.LanguageSelectActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * The languages of the language screen, one row per display name, the current one ticked; a tap
 * switches the app language.
 */
public final class LanguageSelectAdapter extends RecyclerView.Adapter<LanguageSelectAdapter.LanguageHolder> {
    public final LanguageSelectActivity activity;
    /**
     * Position of the ticked row; it starts at 0, so the first row is ticked until something sets
     * it.
     */
    public int selectedIndex;

    public LanguageSelectAdapter(LanguageSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * Copies the map's keys into a new list on every call, so row order follows the map's
     * iteration order and must not change between binds.
     */
    private ArrayList<String> names() {
        return new ArrayList<>(((Map<String, String>) activity.languages).keySet());
    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 16 dp converted to pixels for the current screen, used on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LanguageHolder(row);
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        String name = names().get(position);
        boolean selected = position == selectedIndex;
        holder.text.setText(selected ? name + "  ✓" : name);
        holder.text.setTextColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#333333"));
        holder.text.setOnClickListener(new SwitchClickListener(this, name, 5));
    }

    @Override
    public int getItemCount() {
        // A null map gives no rows, so onBindViewHolder never reaches names() with a null map.
        return activity.languages == null ? 0 : ((Map<?, ?>) activity.languages).size();
    }

    public static final class LanguageHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public LanguageHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
