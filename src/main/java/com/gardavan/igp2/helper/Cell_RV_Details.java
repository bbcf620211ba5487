/*
 * A plain holder for one item's fields: every value is kept as text, and each getter returns
 * exactly what its setter last stored, or null if that field was never set. Nothing here parses,
 * checks or converts a value, so any caller reading a number, a date or a flag out of these fields
 * must convert it itself and handle null.
 */
package com.gardavan.igp2.helper;

/** One item cell of RVAdapter_details, filled from the server or from the local table. */
public class Cell_RV_Details {
    private String id;
    private String title;
    private String image;
    private String price_type;
    /**
     * Kept as text like every other field rather than as a boolean, so callers compare strings to
     * test it.
     */
    private String isStudyOffline;
    private String file_name;
    private String cat;
    private String date;
    private String desc;
    private String size;
    private String type;
    /**
     * Has a setter but no getter, so a value stored here cannot be read back through this class.
     */
    private String pageCount;
    private String url;
    /**
     * The name is spelled this way in the field, the getter and the setter alike, so all three
     * must change together.
     */
    private String pachageName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public String getIsStudyOffline() {
        return isStudyOffline;
    }

    public void setIsStudyOffline(String isStudyOffline) {
        this.isStudyOffline = isStudyOffline;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPachageName() {
        return pachageName;
    }

    public void setPachageName(String pachageName) {
        this.pachageName = pachageName;
    }
}
