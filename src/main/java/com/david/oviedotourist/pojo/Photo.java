/*
 * Holds a photo's URL and its name, with only getters and the default constructor.
 */
package com.david.oviedotourist.pojo;

/**
 * A photo of a site: its URL and its name.
 */
public class Photo {

    private String photo;
    private String photoName;

    public String getPhoto() {
        return photo;
    }

    public String getPhotoName() {
        return photoName;
    }
}
