/*
 * Plain holder for a category tile; all four fields come from the constructor and stay public for
 * direct change, such as moving the selection.
 */
package com.gardavan.igp2;

/** One category tile of AdapterItemsCat; selected is 1 for the tile shown as chosen. */
public class ItemsCats {
    public int id;
    public String title;
    public String image;
    public int selected;

    public ItemsCats(int id, String title, String image, int selected) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.selected = selected;
    }
}
