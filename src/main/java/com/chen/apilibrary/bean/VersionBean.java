/*
 * Plain holder of the version data with accessors per field. forceUpdate() turns the raw
 * forceUpdate string into a boolean, so callers ask it instead of reading getForceUpdate.
 */
package com.chen.apilibrary.bean;

/**
 * The latest Android version on the server, and when the app last checked it.
 */
public class VersionBean {
    private long versionCode;
    private String downloadUrl;
    private String updateContent;
    /** "1" or "true" when the update can't be skipped. */
    private String forceUpdate;
    private long lastCheckTime;

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean forceUpdate() {
        // Comparing against the literal first makes a null flag false. "1" must match exactly,
        // while "true" matches in any case, so "TRUE" forces the update and "yes" or "0" does not.
        return "1".equals(forceUpdate) || "true".equalsIgnoreCase(forceUpdate);
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }
}
