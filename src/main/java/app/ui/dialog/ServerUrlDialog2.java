/*
 * Dialog for entering a server line name and URL; buildLayout inflates its view, wires the cancel,
 * submit and delete buttons to one ViewClickListener of kind 5 and adds the view as content.
 * serverUrl and checker are left for the caller to set, and buildLayout must run before the fields
 * it assigns are used.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.chen.apilibrary.bean.ServerUrlBean;
import com.linkoo.chat.R;
import com.calviro.im.widget.ClearableEditTextWithIcon;

import app.wallet.handlers.ViewClickListener;

public final class ServerUrlDialog2 extends Dialog {

    public final AppCompatActivity activity;

    public TextView titleText;
    public TextView cancelButton;
    public TextView submitButton;
    public TextView deleteButton;
    public ClearableEditTextWithIcon nameInput;
    public ClearableEditTextWithIcon urlInput;

    public ServerUrlBean serverUrl;
    public DialogCallback checker;

    public ServerUrlDialog2(AppCompatActivity activity) {
        super(activity, R.style.tipDialog2);
        this.activity = activity;
    }

    public final void buildLayout() {
        Object service = this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout's root parameters, which is why
        // addContentView below passes an explicit width and height.
        View view = ((LayoutInflater) service).inflate(R.layout.dialog_server_url_layout, null, false);
        this.titleText = (TextView) view.findViewById(androidx.media.R.id.title);
        this.deleteButton = (TextView) view.findViewById(R.id.tvDelete);
        this.cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        this.submitButton = (TextView) view.findViewById(R.id.btn_submit);
        this.nameInput = (ClearableEditTextWithIcon) view.findViewById(R.id.edit_name);
        this.urlInput = (ClearableEditTextWithIcon) view.findViewById(R.id.edit_url);
        this.submitButton.setOnClickListener(new ViewClickListener(this, 5));
        this.cancelButton.setOnClickListener(new ViewClickListener(this, 5));
        this.deleteButton.setOnClickListener(new ViewClickListener(this, 5));
        // The dialog always starts in add mode: the title reads as adding a new line and the
        // delete button is hidden.
        this.titleText.setText("新增线路");
        this.deleteButton.setVisibility(View.GONE);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

}
