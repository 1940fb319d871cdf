/*
 * Holds one list row as six strings, each null until its setter is called. Screens fill it through
 * the setters, and IpltDataAdapter reads title, rating, genre, year and tujuan through the getters
 * to fill a row's text views. IpltList and SptDataList build on it with fields of their own.
 */
package com.calnora.sidoarjo.Helper;

/**
 * One list row: a title and four lines of text under it.
 */
public class IpltDataList {
    private String title, thumbnailUrl, rating, genre, year, tujuan;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTujuan() {
        return tujuan;
    }

    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }
}
