/*
 * A titled group whose content is untyped, so readers must cast it.
 */
package com.frame.dataclass.bean;

public class DownloadMultiItemBean {
    public String title;
    // a List<ParserDownloadInfo>
    public Object content;
}
