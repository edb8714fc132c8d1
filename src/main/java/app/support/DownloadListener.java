package app.support;

/**
 * A screen that follows an APK download started through {@link HttpManager}: the download
 * callback reports progress, failure and the finished file to it.
 */
public interface DownloadListener {
}
