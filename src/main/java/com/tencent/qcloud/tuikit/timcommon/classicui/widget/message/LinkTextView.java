/*
 * A TextView that handles taps on ClickableSpans itself, so a link tap is consumed and fires once,
 * while touches elsewhere go through normal TextView handling.
 */
package com.tencent.qcloud.tuikit.timcommon.classicui.widget.message;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class LinkTextView extends AppCompatTextView {
    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the color LinkMovementMethod would paint behind a pressed
        // link.
        setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!(getText() instanceof Spannable)) {
            return super.onTouchEvent(event);
        }

        Spannable text = (Spannable) getText();
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

            // The touch point is moved into layout coordinates by removing padding and adding
            // scroll; e.g. x 50 with total left padding 10 and scrollX 0 becomes 40.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();

            x += getScrollX();
            y += getScrollY();

            Layout layout = getLayout();
            if (layout == null) {
                return super.onTouchEvent(event);
            }

            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering that character offset.
            ClickableSpan[] spans = text.getSpans(off, off, ClickableSpan.class);

            // Both DOWN and UP on a link return true so the gesture stays with this view, but
            // onClick runs only on UP and only for the first span found.
            if (spans != null && spans.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(this);
                }
                return true;
            }
        }

        return super.onTouchEvent(event);
    }


}
