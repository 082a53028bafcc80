/*
 * Read-only holder for an event's schedule, with a numeric date for logic and separate text fields
 * for display. It has no setters or constructor, so its values come only from whatever fills its
 * fields when it is read from the store.
 */
package com.david.oviedotourist.pojo;

/**
 * The event part of a site that hosts an event.
 */
public class Event {

    /**
     * Date of the event in epoch milliseconds, used to filter and sort. duration is the date text
     * shown to the user.
     */
    private long date;
    private String duration;
    private String time;
    /**
     * Can hold HTML; EventDetailTest checks that the detail screen shows it as text with a
     * clickable link.
     */
    private String info;

    public long getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public String getTime() {
        return time;
    }

    public String getInfo() {
        return info;
    }
}
