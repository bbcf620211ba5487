/*
 * Plain holder for one app row, filled by the constructor; its public fields are read and changed
 * directly.
 */
package com.gardavan.igp2;

/** One app row of RVAdapter: price is the price, or the download status on the downloads screen. */
public class Items {
    public int id;
    public String title;
    public int rate;
    public String image;
    public int price;

    public Items(int id, String title, int rate, String image, int price) {
        this.id = id;
        this.title = title;
        this.rate = rate;
        this.image = image;
        this.price = price;
    }
}
