/*
 * A plain holder for one category's id, name and image, all kept as text and returned unchanged,
 * or null if never set.
 */
package com.gardavan.igp2.helper;

/** One category cell of RVAdapter_Category. */
public class Cell_RV_tab1 {
    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
