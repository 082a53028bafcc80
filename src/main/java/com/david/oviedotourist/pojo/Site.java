/*
 * Mutable record for one site or event entry, with getters for every field and setters only for
 * id, name, type and coordinate. panoramic and photos start with an empty string and an empty
 * list, so an entry stored without them still returns those values rather than null. The event
 * field carries the event-only data when the stored entry has an event part.
 */
package com.david.oviedotourist.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A site or an event, as stored in the database.
 */
public class Site {

    private String id;
    private String name;
    /**
     * Stays null when the stored entry gives no type, as with the Untyped event in HomeTest.
     */
    private SiteType type;
    private String image;
    private String summary;
    private String address;
    private String description;
    private String source;
    /**
     * Street view panorama id and photos; a site stored without them keeps these empty values.
     */
    private String panoramic = "";
    private List<Photo> photos = new ArrayList<>();
    /**
     * Used for distances; stays null until set when the entry gives no sCoordinate.
     */
    private GeoCoordinate sCoordinate;
    /**
     * Null unless the stored entry has an event part.
     */
    private Event event;

    public Site() {
    }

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

    public SiteType getType() {
        return type;
    }

    public void setType(SiteType type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public String getSummary() {
        return summary;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getPanoramic() {
        return panoramic;
    }

    /**
     * Returns the list itself, so a caller that changes it changes this site.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public GeoCoordinate getsCoordinate() {
        return sCoordinate;
    }

    public void setsCoordinate(GeoCoordinate sCoordinate) {
        this.sCoordinate = sCoordinate;
    }

    public Event getEvent() {
        return event;
    }
}
