/*
 * Holds a resource id, text, URL and untyped payload, all set in the constructor and still public
 * and mutable.
 */
package com.frame.dataclass.bean;

public class Template {
    public int resId;
    public String content;
    public String url;
    public Object data;

    public Template(int resId, String content, String url, Object data) {
        this.resId = resId;
        this.content = content;
        this.url = url;
        this.data = data;
    }
}
