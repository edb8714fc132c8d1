/*
 * Shows a report screen. initView reads the report type and the target account and group IDs from
 * the launching intent, and sets up a vertical list of reasons with an adapter. It then wires the
 * submit button and requests the reason list for that report type from the server.
 */
package com.calviro.im.profile.newui;

import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MultiActionClickListener;
import app.common2.TaskCallback;

import com.chen.apilibrary.bean.BaseRequestBean;
import com.chen.apilibrary.http.HttpClient;
import com.linkoo.chat.R;
import com.calviro.im.bean.ReportReasonBean;

import app.report.ReportReasonAdapter;

public class ReportChatActivity extends NewBaseProfileActivity {

    public RecyclerView reasonList;
    public ReportReasonAdapter reasonAdapter;
    public EditText supplementInput;
    /**
     * Starts null; initView does not assign it.
     */
    public ReportReasonBean selectedReason;
    public String reportType;
    public String targetGroupTid;
    public String targetAccid;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_report_chat;
    }

    @Override
    public final String getTitleText() {
        return "投诉举报";
    }

    @Override
    public final void initView() {
        reportType = getIntent().getStringExtra("reportType");
        targetAccid = getIntent().getStringExtra("targetAccid");
        targetGroupTid = getIntent().getStringExtra("targetGroupTid");
        reasonList = findViewById(R.id.rv_reasons);
        supplementInput = findViewById(R.id.et_supplement);
        reasonList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives this activity in both arguments. The same instance is kept in
        // reasonAdapter and set on the list.
        ReportReasonAdapter reportReasonAdapter = new ReportReasonAdapter(this, this);
        reasonAdapter = reportReasonAdapter;
        reasonList.setAdapter(reportReasonAdapter);
        findViewById(R.id.btn_submit).setOnClickListener(new MultiActionClickListener(this, 27));
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        // The request carries only reportType; a missing extra is passed as null.
        baseRequestBean.addParams("reportType", reportType);
        HttpClient.reportGetReasonList(baseRequestBean, new TaskCallback(this, 14), 0);
    }
}
