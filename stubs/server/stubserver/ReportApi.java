/*
 * Part of the server replacement (ApiServer): the app's report API under /wuquan/reportApi/ (ReportChatActivity):
 * the reasons for a report type ("1" a user, "2" a group) and the reports that users submit, kept in memory.
 * `server reports` lists what was reported.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReportApi {
    private static final String[] USER_REASONS = {"色情低俗", "诈骗", "广告骚扰", "政治敏感", "侮辱谩骂", "其他"};
    private static final String[] GROUP_REASONS = {"色情低俗", "诈骗", "赌博", "广告骚扰", "违法违禁", "其他"};

    /** One submitted report. */
    public static final class Report {
        public final Accounts.Account reporter;
        public final String type, reason, target, supplement;
        public final long time = System.currentTimeMillis();

        Report(Accounts.Account reporter, String type, String reason, String target, String supplement) {
            this.reporter = reporter;
            this.type = type;
            this.reason = reason;
            this.target = target;
            this.supplement = supplement;
        }
    }

    private static final List<Report> REPORTS = new ArrayList<>();

    private ReportApi() {
    }

    static void register(ApiServer server) {
        server.on("GET", "/wuquan/reportApi/getReportReasonList", call -> {
            String[] reasons = reasons(call.query("reportType"));
            if (reasons == null) return AppApi.fail("500", "举报类型错误");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < reasons.length; i++) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", i + 1);
                r.put("reasonDescription", reasons[i]);
                list.add(r);
            }
            return AppApi.ok(list);
        });
        server.on("POST", "/wuquan/reportApi/submitReport", call -> {
            Accounts.Account me = Accounts.of(call);
            if (me == null) return AppApi.fail("401", "登录已过期，请重新登录");
            JSONObject body = call.json();
            String type = body.getString("reportType");
            String[] reasons = reasons(type);
            String reason = body.getString("reportReason");
            if (reasons == null || reason == null || !List.of(reasons).contains(reason)) {
                return AppApi.fail("500", "请选择举报原因");
            }
            String target = body.getString("1".equals(type) ? "targetAccid" : "targetGroupTid");
            if (target == null || target.isEmpty()) return AppApi.fail("500", "举报对象不存在");
            Report report = new Report(me, type, reason, target, body.getString("supplement"));
            synchronized (REPORTS) {
                REPORTS.add(report);
            }
            ApiServer.console("report from " + me.accid + ": " + ("1".equals(type) ? "user " : "group ") + target
                    + ", " + reason + (report.supplement == null ? "" : ", " + report.supplement));
            return AppApi.ok(null);
        });
        server.command("reports", "", args -> {
            StringBuilder sb = new StringBuilder();
            for (Report r : reports()) {
                sb.append(r.reporter.accid).append(" -> ").append("1".equals(r.type) ? "user " : "group ")
                        .append(r.target).append(": ").append(r.reason)
                        .append(r.supplement == null ? "" : " (" + r.supplement + ")").append('\n');
            }
            return sb.length() == 0 ? "no reports" : sb.toString().trim();
        });
    }

    /** The reports received so far, oldest first. */
    public static List<Report> reports() {
        synchronized (REPORTS) {
            return new ArrayList<>(REPORTS);
        }
    }

    private static String[] reasons(String type) {
        if ("1".equals(type)) return USER_REASONS;
        if ("2".equals(type)) return GROUP_REASONS;
        return null;
    }
}
