// Stand-in for the carrier (China Telecom) one-tap login SDK's log sink (cn.com.chinatelecom.account.api).
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message, Throwable throwable);
}
