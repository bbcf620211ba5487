/*
 * Immutable value for one offline book: all eight fields are strings, set once by the constructor
 * and read through getters.
 */
package com.gardavan.igp2.helper;

/** One downloaded book of Adabter_studyOffline. */
public class Book {
    private String id;
    private String title;
    private String image;
    private String pdfName;
    private String category;
    private String date;
    private String countPage;
    private String fileName;

    /**
     * Eight String parameters in a row, so a swapped pair still compiles and callers must keep
     * this order. date and countPage are kept as text, never parsed.
     */
    public Book(String id, String title, String image, String pdfName, String category, String date, String countPage, String fileName) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.pdfName = pdfName;
        this.category = category;
        this.date = date;
        this.countPage = countPage;
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPDF_Name() {
        return pdfName;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getCount_page() {
        return countPage;
    }

    public String getFile_name() {
        return fileName;
    }
}
