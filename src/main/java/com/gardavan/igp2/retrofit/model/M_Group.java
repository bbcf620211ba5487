/*
 * Gson fills each public field from the JSON key of the same name and leaves it null when that key
 * is missing.
 */
package com.gardavan.igp2.retrofit.model;

/** One document of the package list; downloaded and isUpdate are set on the device. */
public class M_Group {
    public String id;
    public String title;
    public String image;
    public String url;
    public String pdfName;
    public String cat;
    public String type;
    public String date;
    public String desc;
    public String sizePDF;
    public String packageName;
    /**
     * Transient, so Gson neither reads it from nor writes it to JSON; it starts false on every
     * parsed object.
     */
    public transient boolean downloaded;
    public transient boolean isUpdate;
}
