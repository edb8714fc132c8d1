package app.support;

/**
 * Told the outcome of a captcha check: onValidate passes the validate token of a solved captcha,
 * onClose is called when the captcha closes without one, onError when it fails to run.
 */
public interface CaptchaCallback {
    void onValidate(String validate);

    void onClose();

    void onError(String message);
}
