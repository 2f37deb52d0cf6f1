/*
 * Mutable record of one downloadable item found on a page, with a size and two flags.
 */
package com.frame.dataclass.bean;

public class ParserDownloadInfo {
    public String downloadUrl, name, content, webUrl, sharpness;
    public long size;
    public boolean isCheck, fastDownload;
}
