package app.support;

/**
 * Told the outcome of a captcha check: d passes the validate token of a solved captcha, f is
 * called when the captcha closes without one, onError when it fails to run.
 */
public interface CaptchaCallback {
    void d(String validate);

    void f();

    void onError(String message);
}
