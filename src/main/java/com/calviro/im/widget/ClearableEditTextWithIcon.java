/*
 * An EditText that shows a caller-chosen icon in the left compound slot and a delete drawable in
 * the right slot whenever it holds text; tapping the right edge empties the field. Every text
 * change runs updateDrawables, which rebuilds the compound drawables from the two fields and keeps
 * the existing top and bottom ones, so the delete icon appears and disappears with the content.
 * Icons are swapped through setIconResource and setDeleteImage, and each sets bounds before
 * refreshing because setCompoundDrawables expects drawables that already have bounds.
 */
package com.calviro.im.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.linkoo.chat.R;

public class ClearableEditTextWithIcon extends AppCompatEditText implements View.OnTouchListener, TextWatcher {
    public Drawable deleteDrawable;
    public Drawable iconDrawable;

    public ClearableEditTextWithIcon(Context context) {
        super(context);
        // The default delete drawable is loaded before init because init sizes it and
        // updateDrawables may place it.
        this.deleteDrawable = getResources().getDrawable(R.mipmap.icon_edit_delete);
        init();
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.deleteDrawable = getResources().getDrawable(R.mipmap.icon_edit_delete);
        init();
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.deleteDrawable = getResources().getDrawable(R.mipmap.icon_edit_delete);
        init();
    }

    /**
     * The view is its own touch and text listener. iconDrawable is still null here, so the left
     * slot stays empty until setIconResource is called.
     */
    public final void init() {
        this.setOnTouchListener(this);
        this.addTextChangedListener(this);
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        updateDrawables();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateDrawables();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Index 2 is the right slot; when it is empty there is no delete icon to hit, so the touch
        // falls through untouched.
        if (getCompoundDrawables()[2] == null) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // The hit zone is a strip as wide as the delete icon just inside the right padding;
            // e.g. width 300, right padding 12 and icon 24 give x > 264. Returning false keeps
            // normal EditText touch handling such as cursor placement.
            if (motionEvent.getX() > getWidth() - getPaddingRight() - deleteDrawable.getIntrinsicWidth()) {
                setText("");
                setCompoundDrawables(iconDrawable, getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            }
        }
        return false;
    }

    public final void updateDrawables() {
        // Empty text leaves the right slot null, otherwise the delete drawable goes there; slots 1
        // and 3 are read back so top and bottom drawables survive the rebuild.
        if (getText().toString().equals("")) {
            setCompoundDrawables(iconDrawable, getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(iconDrawable, getCompoundDrawables()[1], deleteDrawable, getCompoundDrawables()[3]);
        }
    }

    public void setIconResource(int resId) {
        this.iconDrawable = getResources().getDrawable(resId);
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        updateDrawables();
    }

    public void setDeleteImage(int resId) {
        this.deleteDrawable = getResources().getDrawable(resId);
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        updateDrawables();
    }
}
