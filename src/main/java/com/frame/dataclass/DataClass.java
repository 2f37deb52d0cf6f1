/*
 * Two public fields, code and msg, with no logic; Gson fills same-named JSON fields.
 */
package com.frame.dataclass;

public class DataClass {
    public int code;
    public String msg;
}
