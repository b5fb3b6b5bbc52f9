/*
 * Serializable record of an app release, with a version name, download URL, update log, and an int
 * version code that has no getter here.
 */
package cn.calnenia.go.model;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionInfo  implements Serializable {

    private String downloadUrl;
    private String updateLog;
    private int versionCode;
    private String versionName;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }
}
