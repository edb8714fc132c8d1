// Replaces the chat UI kit's chat input: a text box, a send button and a "more" menu of the registered extensions.
package com.tencent.qcloud.tuikit.tuichat.minimalistui.widget.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.TUIExtensionInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InputView extends LinearLayout {
    public interface Callback {
        void onCall();
    }

    public interface InputMachineEvent {
        void onEvent();
    }

    private final EditText editText;
    private final Button sendButton;
    private final TextView quoteBar;
    private final com.tencent.qcloud.tuikit.tuichat.newui.widget.message.reply.TextReplyQuoteView quoteText;
    private TUIMessageBean quoted;
    private final TextView moreButton;
    private final TextView mutedHint;
    private final LinearLayout inputRow;
    private final Map<String, String> atUsers = new LinkedHashMap<>();
    private ChatPresenter presenter;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(246, 246, 246));
        mutedHint = new TextView(context);
        mutedHint.setGravity(Gravity.CENTER);
        mutedHint.setPadding(16, 24, 16, 24);
        mutedHint.setVisibility(GONE);
        addView(mutedHint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        quoteBar = new TextView(context);
        quoteBar.setPadding(24, 8, 24, 8);
        quoteBar.setVisibility(GONE);
        quoteBar.setOnClickListener(v -> setQuote(null));
        addView(quoteBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        quoteText = new com.tencent.qcloud.tuikit.tuichat.newui.widget.message.reply.TextReplyQuoteView(context);
        quoteText.setVisibility(GONE);
        addView(quoteText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(12, 8, 12, 8);
        moreButton = new TextView(context);
        moreButton.setText("+");
        moreButton.setTextSize(24);
        moreButton.setPadding(16, 0, 16, 0);
        moreButton.setContentDescription("More");
        moreButton.setOnClickListener(v -> showMoreMenu());
        inputRow.addView(moreButton);
        editText = new EditText(context);
        editText.setHint("Message");
        editText.setMaxLines(4);
        inputRow.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("Send");
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> new InputViewEventListener(this, 4).onCall());
        inputRow.addView(sendButton);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    /** The message that the next text replies to (shown above the input; a tap drops it), or null. */
    public void setQuote(TUIMessageBean bean) {
        quoted = bean;
        V2TIMMessage m = bean == null ? null : bean.getV2TIMMessage();
        // A quoted text shows under the bar, drawn as a reply preview.
        boolean text = m != null && m.getTextElem() != null;
        quoteText.setVisibility(text ? VISIBLE : GONE);
        if (bean == null) {
            quoteBar.setVisibility(GONE);
            return;
        }
        if (text) {
            com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TextReplyQuoteBean quote =
                    new com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TextReplyQuoteBean();
            quote.setText(m.getTextElem().getText());
            quoteText.onDrawReplyQuote(quote);
        }
        quoteBar.setText("Reply to " + bean.getNickName() + ":" + (text ? "" : " " + abstractOf(bean)) + "  \u2715");
        quoteBar.setVisibility(VISIBLE);
    }

    static String abstractOf(TUIMessageBean bean) {
        V2TIMMessage m = bean.getV2TIMMessage();
        if (m != null && m.getTextElem() != null) return app.util3.AppUtils.decryptText(m.getTextElem().getText());
        return bean.getExtra() == null ? "" : bean.getExtra();
    }

    public EditText getInputText() {
        return editText;
    }

    /** Sends what is typed: the text goes out encrypted, with the mentioned users. */
    public static void handleCall(InputView view) {
        String text = view.editText.getText().toString();
        if (text.trim().isEmpty() || view.presenter == null) return;
        // Unlike the chat UI kit's own input, which sends the typed text unchanged as a text
        // message, this stub sends it through AppUtils.encryptText first; appendText and
        // abstractOf likewise pass text through AppUtils.decryptText before showing it.
        String encrypted = app.util3.AppUtils.encryptText(text);
        List<String> mentioned = new ArrayList<>();
        for (Map.Entry<String, String> entry : view.atUsers.entrySet()) {
            if (text.contains("@" + entry.getKey())) mentioned.add(entry.getValue());
        }
        V2TIMMessage message = mentioned.isEmpty() || !view.presenter.isGroup()
                ? V2TIMManager.getMessageManager().createTextMessage(encrypted)
                : V2TIMManager.getMessageManager().createTextAtMessage(encrypted, mentioned);
        TUIMessageBean quoted = view.quoted;
        if (quoted != null && quoted.getV2TIMMessage() != null) {
            V2TIMMessage origin = quoted.getV2TIMMessage();
            com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
            reply.addProperty("messageID", origin.getMsgID());
            reply.addProperty("messageAbstract", origin.getTextElem() != null ? origin.getTextElem().getText()
                    : quoted.getExtra() == null ? "" : quoted.getExtra());
            reply.addProperty("messageSender", quoted.getNickName());
            reply.addProperty("messageType", origin.getElemType());
            reply.addProperty("version", 1);
            com.google.gson.JsonObject data = new com.google.gson.JsonObject();
            data.add("messageReply", reply);
            message.setCloudCustomData(data.toString());
        }
        view.presenter.sendMessage(message, null);
        view.editText.setText("");
        view.atUsers.clear();
        view.setQuote(null);
    }

    /** A picked picture is sent as an image message. */
    public static void handleActivityResult(InputView view, ActivityResult result) {
        String path = view.copyPicked(result);
        if (path != null && view.presenter != null) {
            view.presenter.sendMessage(V2TIMManager.getMessageManager().createImageMessage(path), null);
        }
    }

    /** A picked file is sent as a file message. */
    public static void handleAlternateActivityResult(InputView view, ActivityResult result) {
        String path = view.copyPicked(result);
        if (path != null && view.presenter != null) {
            view.presenter.sendMessage(V2TIMManager.getMessageManager().createFileMessage(path, new File(path).getName()), null);
        }
    }

    private String copyPicked(ActivityResult result) {
        if (result == null || result.getResultCode() != Activity.RESULT_OK || result.getData() == null
                || result.getData().getData() == null) {
            return null;
        }
        Uri uri = result.getData().getData();
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = "picked_" + System.currentTimeMillis();
        try (Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) name = cursor.getString(index);
            }
        } catch (RuntimeException ignored) {
        }
        File out = new File(getContext().getCacheDir(), name);
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) os.write(buffer, 0, read);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** Shows the keyboard. */
    public static void onInputEventKind1(InputView view) {
        view.showSoftInput();
    }

    /** Hides the keyboard. */
    public static void onInputEventKind2(InputView view) {
        view.hideSoftInput();
    }

    /** Opens the "more" menu. */
    public static void onInputEventKind3(InputView view) {
        view.showMoreMenu();
    }

    /** Sends the text. */
    public static void onInputEventKind4(InputView view) {
        handleCall(view);
    }

    /** Clears the text. */
    public static void onInputEventKind5(InputView view) {
        view.editText.setText("");
        view.atUsers.clear();
    }

    /** Picks a picture to send. */
    public static void onInputEventKind6(InputView view) {
        view.pick("image/*", 0);
    }

    /** Picks a file to send. */
    public static void onInputEventKind7(InputView view) {
        view.pick("*/*", 1);
    }

    private void pick(String type, int kind) {
        if (!(getContext() instanceof androidx.activity.ComponentActivity)) return;
        androidx.activity.ComponentActivity activity = (androidx.activity.ComponentActivity) getContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        final androidx.activity.result.ActivityResultLauncher<Intent>[] holder = new androidx.activity.result.ActivityResultLauncher[1];
        holder[0] = activity.getActivityResultRegistry().register("InputView#" + System.nanoTime(),
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                    new InputActivityResultCallback(this, kind).onActivityResult(result);
                    holder[0].unregister();
                });
        holder[0].launch(intent);
    }

    private void showMoreMenu() {
        if (presenter == null || presenter.getChatInfo() == null) return;
        Map<String, Object> param = new HashMap<>();
        param.put("ChatContext", getContext());
        if (presenter.isGroup()) param.put("ChatInputMoreGroupID", presenter.getChatInfo().getId());
        else param.put("ChatInputMoreUserID", presenter.getChatInfo().getId());
        List<TUIExtensionInfo> items = new ArrayList<>(TUICore.getExtensionList("ChatInputMoreExtensionClassicID", param));
        Collections.sort(items);
        PopupMenu menu = new PopupMenu(getContext(), moreButton);
        menu.getMenu().add(0, 0, 0, "Picture");
        menu.getMenu().add(0, 1, 1, "File");
        menu.getMenu().add(0, 2, 1, "Contact card");
        for (int i = 0; i < items.size(); i++) menu.getMenu().add(0, 100 + i, 2 + i, items.get(i).getText());
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() < 2) new InputViewEventListener(this, item.getItemId() == 0 ? 6 : 7).onEvent();
            else if (item.getItemId() == 2) sendCard();
            else {
                TUIExtensionInfo info = items.get(item.getItemId() - 100);
                if (info.getExtensionListener() != null) info.getExtensionListener().onClicked(param);
            }
            return true;
        });
        menu.show();
    }

    /** Sends a friend's contact card (custom message type "16"), the friend picked from the list. */
    private void sendCard() {
        V2TIMManager.getFriendshipManager().getFriendList(new com.tencent.imsdk.v2.V2TIMValueCallback<List<com.tencent.imsdk.v2.V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<com.tencent.imsdk.v2.V2TIMFriendInfo> friends) {
                String[] names = new String[friends.size()];
                for (int i = 0; i < names.length; i++) {
                    String nick = friends.get(i).getUserProfile() == null ? null : friends.get(i).getUserProfile().getNickName();
                    names[i] = TextUtils.isEmpty(nick) ? friends.get(i).getUserID() : nick;
                }
                new android.app.AlertDialog.Builder(getContext()).setTitle("Send a contact card").setItems(names, (dialog, which) -> {
                    com.google.gson.JsonObject card = new com.google.gson.JsonObject();
                    card.addProperty("type", "16");
                    card.addProperty("userId", friends.get(which).getUserID());
                    card.addProperty("name", names[which]);
                    if (friends.get(which).getUserProfile() != null) card.addProperty("headUrl", friends.get(which).getUserProfile().getFaceUrl());
                    presenter.sendMessage(V2TIMManager.getMessageManager().createCustomMessage(
                            card.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)), null);
                }).setNegativeButton("Cancel", null).show();
            }

            @Override
            public void onError(int code, String desc) {
                com.tencent.qcloud.tuicore.util.ToastUtil.toastShortMessage(desc);
            }
        });
    }

    public void appendText(String text) {
        if (text == null) return;
        String plain = app.util3.AppUtils.decryptText(text);
        editText.append(plain == null ? text : plain);
        editText.setSelection(editText.getText().length());
        showSoftInput();
    }

    /** Adds an @mention of a group member. */
    public void addInputText(String nickname, String userId) {
        if (TextUtils.isEmpty(userId)) return;
        String name = TextUtils.isEmpty(nickname) ? userId : nickname;
        atUsers.put(name, userId);
        editText.append("@" + name + " ");
        editText.setSelection(editText.getText().length());
        showSoftInput();
    }

    /** A non-empty hint replaces the input row (the user may not speak); null gives the input back. */
    public void setMutedHint(String hint) {
        boolean muted = !TextUtils.isEmpty(hint);
        mutedHint.setText(hint);
        mutedHint.setVisibility(muted ? VISIBLE : GONE);
        inputRow.setVisibility(muted ? GONE : VISIBLE);
        if (muted) hideSoftInput();
    }

    public void showSoftInput() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, 0);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }
}
