/*
 * Serializable record of one download task: URLs, file name, local path, creation time, and status
 * and type as ints.
 */
package com.frame.dataclass.bean;

import java.io.Serializable;

public class DLTask implements Serializable {
    public String url, mFileName, m3u8Content, webUrl, createTime, localPath;
    public boolean fastDownload;
    public int mTaskStatus;
    public int mTaskType;

    public int getTaskType() {
        return mTaskType;
    }
}
