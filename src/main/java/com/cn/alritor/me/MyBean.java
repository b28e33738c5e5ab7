/*
 * Public-field data holder for one item, carrying several URL strings in urls.
 */
package com.cn.alritor.me;

public class MyBean {
    public int id;
    public String name;
    public String time;
    public String content;
    public String[] urls;
    public String avator;
}
