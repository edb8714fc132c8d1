// Replaces the chat UI kit's side index bar: touching a letter scrolls the list to its section.
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.helper.IIndexBarDataHelper;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.helper.IndexBarDataHelperImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexBar extends View {
    private static final List<String> ALL = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> indexDatas = new ArrayList<>(ALL);
    private List<? extends BaseIndexPinyinBean> sourceDatas;
    private IIndexBarDataHelper dataHelper = new IndexBarDataHelperImpl();
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    private boolean needRealIndex;
    private boolean sourceDatasAlreadySorted;
    private int headerViewCount;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public IndexBar setPressedShowTextView(TextView view) { this.pressedShowTextView = view; return this; }
    public IndexBar setNeedRealIndex(boolean need) { this.needRealIndex = need; return this; }
    public IndexBar setLayoutManager(LinearLayoutManager manager) { this.layoutManager = manager; return this; }
    public IndexBar setSourceDatasAlreadySorted(boolean sorted) { this.sourceDatasAlreadySorted = sorted; return this; }
    public IndexBar setDataHelper(IIndexBarDataHelper helper) { this.dataHelper = helper; return this; }
    public IndexBar setHeaderViewCount(int count) { this.headerViewCount = count; return this; }

    public IndexBar setIndexBarColor(int color) {
        paint.setColor(color);
        invalidate();
        return this;
    }

    public IndexBar setSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        this.sourceDatas = datas;
        if (!sourceDatasAlreadySorted) {
            dataHelper.sortSourceDatas(datas);
        }
        if (needRealIndex) {
            indexDatas = new ArrayList<>();
            dataHelper.getSortedIndexDatas(datas, indexDatas);
        }
        requestLayout();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexDatas.isEmpty()) return;
        float step = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexDatas.size();
        for (int i = 0; i < indexDatas.size(); i++) {
            canvas.drawText(indexDatas.get(i), getWidth() / 2f, getPaddingTop() + step * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexDatas.isEmpty()) return false;
        float step = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexDatas.size();
        int index = Math.max(0, Math.min(indexDatas.size() - 1, (int) ((event.getY() - getPaddingTop()) / step)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                String tag = indexDatas.get(index);
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(VISIBLE);
                    pressedShowTextView.setText(tag);
                }
                scrollTo(tag);
                return true;
            default:
                if (pressedShowTextView != null) pressedShowTextView.setVisibility(GONE);
                return true;
        }
    }

    private void scrollTo(String tag) {
        if (layoutManager == null || sourceDatas == null) return;
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (tag.equals(sourceDatas.get(i).getBaseIndexTag())) {
                layoutManager.scrollToPositionWithOffset(i + headerViewCount, 0);
                return;
            }
        }
    }
}
