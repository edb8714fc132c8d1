/*
 * Shows a group's notice from the "groupInfo" intent extra and, when the group info allows
 * management, lets the user edit and save it. Managers get an editable field capped by a
 * Utf8LengthFilter of MAX_BYTES and a save button; everyone else gets read-only, selectable text.
 * A text watcher keeps the used/max counter current. Saving skips the request when the text is
 * unchanged; otherwise it locks the UI, calls the presenter, and on success updates the local
 * GroupInfo, notifies the static listener and closes.
 */
package com.tencent.qcloud.tuikit.tuigroup.newui.page;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.activities.BaseNewUILightActivity;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuigroup.R;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.presenter.GroupManagerPresenter;
import com.tencent.qcloud.tuikit.tuigroup.util.Utf8LengthFilter;

public class GroupNoticeActivityNew extends BaseNewUILightActivity {

    /**
     * Callback fired only after a successful save, with the text that was sent to the server.
     */
    public interface OnGroupNoticeChangedListener {
        void onChanged(String groupNotice);
    }

    /**
     * Static, so one listener is shared by every instance and stays held until replaced; it must
     * be registered before a save completes to be notified.
     */
    private static OnGroupNoticeChangedListener changedListener;

    /**
     * 群公告最大字节数（UTF-8）。
     */
    private static final int MAX_BYTES = 400;

    private EditText editText;
    private View btnSave;
    private TextView countView;
    private TitleBarLayout titleBarLayout;
    private GroupInfo groupInfo;
    private GroupManagerPresenter presenter;
    /**
     * True from the moment a request starts until its callback runs; it blocks duplicate submits
     * from repeated taps.
     */
    private boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_new);
        editText = findViewById(R.id.group_notice_text);
        countView = findViewById(R.id.group_notice_count);
        titleBarLayout = findViewById(R.id.group_notice_title_bar);
        btnSave = findViewById(R.id.btn_save);
        // Without the extra the screen closes at once, and the return stops the rest of setup from
        // dereferencing a null GroupInfo.
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (groupInfo == null) {
            finish();
            return;
        }
        presenter = new GroupManagerPresenter();
        // This single flag picks the title, tip and helper texts, whether the length filter is
        // installed, and editable versus read-only mode.
        final boolean canManager = groupInfo.isCanManagerGroup();

        titleBarLayout.getLeftGroup().setOnClickListener(v -> finish());
        String title = getString(canManager ? R.string.group_notice_edit_title : R.string.group_notice);
        titleBarLayout.setTitle(title, ITitleBarLayout.Position.MIDDLE);
        // Saving goes through btnSave, so the title bar's right-hand action is hidden.
        titleBarLayout.getRightGroup().setVisibility(View.GONE);

        ((TextView) findViewById(R.id.group_notice_hero_title)).setText(title);
        ((TextView) findViewById(R.id.group_notice_hero_tip)).setText(canManager
                ? R.string.group_notice_hero_tip_edit : R.string.group_notice_hero_tip_read);
        ((TextView) findViewById(R.id.group_notice_helper)).setText(canManager
                ? R.string.group_notice_helper_edit : R.string.group_notice_helper_read);

        String content = groupInfo.getNotice();
        if (!TextUtils.isEmpty(content)) {
            // The stored notice is set before the filter is installed, so it does not pass through
            // that filter; the filter applies to later edits.
            editText.setText(content);
        }
        if (canManager) {
            editText.setFilters(new InputFilter[]{new Utf8LengthFilter(MAX_BYTES)});
        }
        // Counts the loaded notice now, because the watcher below is attached afterwards and would
        // not see this initial text.
        updateCount();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including filtered input, refreshes the counter.
                updateCount();
            }
        });

        if (canManager) {
            btnSave.setVisibility(View.VISIBLE);
            // The text is read at click time, so the latest edit is what gets saved.
            btnSave.setOnClickListener(v -> setGroupNotice(editText.getText().toString()));
        } else {
            // A null key listener stops typing while selectable text still allows copying.
            editText.setKeyListener(null);
            editText.setTextIsSelectable(true);
            btnSave.setVisibility(View.GONE);
        }
    }

    private void updateCount() {
        // The counter shows used against MAX_BYTES through the group_notice_count format string.
        int used = Utf8LengthFilter.utf8Length(editText.getText());
        countView.setText(getString(R.string.group_notice_count, used, MAX_BYTES));
    }

    private void setGroupNotice(String groupNotice) {
        // Ignores clicks while a request is already pending.
        if (saving) {
            return;
        }
        String oldNotice = groupInfo.getNotice();
        // A null old notice is treated as "", so saving an empty field over a missing notice, or
        // any unchanged text, just closes without a request.
        if (TextUtils.equals(groupNotice, oldNotice == null ? "" : oldNotice)) {
            finish();
            return;
        }
        // Locks the UI before the request, so the guard above is active for any tap that arrives
        // meanwhile.
        setSaving(true);
        presenter.modifyGroupNotification(groupInfo.getId(), groupNotice, new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The callback can arrive after the screen is closing; returning early avoids
                // touching views of a dead activity.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                setSaving(false);
                // The local copy is updated before the listener runs, so anything reading this
                // GroupInfo in onChanged sees the new notice.
                groupInfo.setNotice(groupNotice);
                if (changedListener != null) {
                    changedListener.onChanged(groupNotice);
                }
                ToastUtil.toastShortMessage(getResources().getString(R.string.modify_group_notice_success));
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Unlocks the field and button with the edited text kept, so the user can retry.
                setSaving(false);
                ToastUtil.toastShortMessage(getString(R.string.group_notice_save_failed));
            }
        });
    }

    /**
     * Keeps the flag and the UI in step: the button is disabled and dimmed to 0.6 alpha, and the
     * field is disabled, while saving.
     */
    private void setSaving(boolean saving) {
        this.saving = saving;
        btnSave.setEnabled(!saving);
        btnSave.setAlpha(saving ? 0.6f : 1f);
        editText.setEnabled(!saving);
    }

    /**
     * Replaces any previously registered listener; passing null stops notifications.
     */
    public static void setOnGroupNoticeChangedListener(OnGroupNoticeChangedListener listener) {
        changedListener = listener;
    }
}
