/*
 * Shows a completion screen. start packs a title, a message, key/value rows and an optional detail
 * target into an Intent, and buildContent unpacks them into an icon, a headline, rows and buttons.
 * The rows travel as one flat string list of alternating keys and values, which buildContent reads
 * back in pairs. The back control is hidden, so the two "完成" controls and the optional "查看详情" card
 * are the ways to act on the screen.
 */
package com.calviro.im.wallet.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.linkoo.chat.R;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.custom.a_2;

import app.ui.layout.ViewUtils;
import app.wallet.handlers.WalletResultClickListener;

import java.util.ArrayList;

public class WalletResultActivity extends WalletBaseActivity {
    public static final int KIND_NONE = 0;

    /**
     * Each row must hold at least a key and a value. A null value is sent as an empty string, and
     * success is always true from here. For example, rows {"金额","10"} and {"备注",null} become
     * ["金额","10","备注",""].
     */
    public static void start(WalletPayActivity activity, String title, String message, ArrayList<String[]> rows, int detailKind, String detailId) {
        ArrayList<String> flat = new ArrayList<>();
        for (String[] row : rows) {
            flat.add(row[0]);
            flat.add(row[1] == null ? "" : row[1]);
        }
        activity.startActivity(new Intent(activity, WalletResultActivity.class).putExtra("title", title).putExtra("message", message).putStringArrayListExtra("rows", flat).putExtra("success", true).putExtra("detailKind", detailKind).putExtra("detailId", detailId));
    }

    @Override
    public final String getTitleText() {
        // Falls back to an empty string, so the title bar and the headline never receive null.
        String title = getIntent().getStringExtra("title");
        return title == null ? "" : title;
    }

    @Override
    public final void buildContent() {
        Intent intent = getIntent();
        // Defaults to true when absent, so only an explicit false shows the clock icon and the
        // warning colour.
        boolean success = intent.getBooleanExtra("success", true);
        // The back control is hidden but keeps its space, so the screen
        // closes only through "完成".
        this.titleBar.getLeftGroup().setVisibility(View.INVISIBLE);
        setRightAction("完成", new WalletResultClickListener(this, 0));
        LinearLayout top = ViewUtils.createVerticalLayout(this);
        top.setGravity(Gravity.CENTER_HORIZONTAL);
        top.setPadding(0, ViewUtils.dpToPx(this, 20), 0, ViewUtils.dpToPx(this, 6));
        int icon = success ? R.drawable.ic_wallet_f_check : R.drawable.ic_wallet_f_clock;
        int color = ContextCompat.getColor(this, success ? R.color.wallet_good : R.color.wallet_warn);
        ImageView image = new ImageView(this);
        image.setImageResource(icon);
        image.setColorFilter(color);
        image.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(this, 76), ViewUtils.dpToPx(this, 76)));
        // The title text carries the outcome for screen
        // readers.
        image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        top.addView(image);
        // Reuses getTitleText, so the headline matches the title bar, including the empty
        // fallback.
        TextView titleView = ViewUtils.createTextView(this, getTitleText(), 22.0f, R.color.wallet_text);
        ViewUtils.setMediumTypeface(titleView);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLp = ViewUtils.matchWidthParams();
        titleLp.topMargin = ViewUtils.dpToPx(this, 10);
        top.addView(titleView, titleLp);
        String message = intent.getStringExtra("message");
        // The description is added only for a non-empty message.
        if (message != null && !message.isEmpty()) {
            TextView descText = ViewUtils.createTextView(this, message, 15.0f, R.color.wallet_subtext);
            descText.setGravity(Gravity.CENTER);
            descText.setLineSpacing(ViewUtils.dpToPx(this, 2), 1.0f);
            LinearLayout.LayoutParams descLp = ViewUtils.matchWidthParams();
            descLp.topMargin = ViewUtils.dpToPx(this, 10);
            top.addView(descText, descLp);
        }
        addSection(top);
        ArrayList<String> rows = intent.getStringArrayListExtra("rows");
        ArrayList<View> infoRows = new ArrayList<>();
        if (rows != null) {
            // Reads pairs only while both elements exist, so an odd trailing key is dropped: a
            // list of five gives two rows, from indexes 0–1 and 2–3.
            for (int i = 0; i + 1 < rows.size(); i += 2) {
                infoRows.add(ViewUtils.createKeyValueRow(this, rows.get(i), rows.get(i + 1), 0, true));
            }
        }
        // No list section is added when there were no complete pairs.
        if (!infoRows.isEmpty()) {
            addSection(ViewUtils.createDividedList(this, 16, infoRows));
        }
        addSection(ViewUtils.createPrimaryButton(this, "完成", new WalletResultClickListener(this, 1)));
        String detailId = intent.getStringExtra("detailId");
        // The detail card appears only with a non-empty id; detailKind defaults to 0 when it is
        // missing.
        if (detailId != null && !detailId.isEmpty()) {
            int detailKind = intent.getIntExtra("detailKind", 0);
            addSection(ViewUtils.createCardButton(this, "查看详情", new a_2(this, detailKind, detailId, 4)));
        }
    }
}
