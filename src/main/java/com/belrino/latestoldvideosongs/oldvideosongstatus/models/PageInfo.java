/*
 * Plain bean holding a title, a subtitle and an enabled flag. enabled is public and also has a
 * getter and setter, and its Boolean type allows null.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus.models;

public class PageInfo {
    private String title;
    public Boolean enabled;
    private String subtitle;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }
}
