/*
 * Holds one History row as immutable values set by the constructor. day and timeCall stay
 * preformatted strings, so sorting by date or adding durations needs parsing first.
 */
package com.galrinor.game.model;

/**
 * One saved call of the History table: caller name, number, picture key or URI, the day as
 * "d/M/yyyy" and the call duration as formatted text.
 */
public class HistoryEntry {
    /**
     * id is kept from the row but exposed by no getter in this class.
     */
    private final int id;
    private final String name;
    private final String number;
    private final String image;
    private final String day;
    private final String timeCall;

    public HistoryEntry(int id, String name, String number, String image, String day, String timeCall) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.image = image;
        this.day = day;
        this.timeCall = timeCall;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImage() {
        return image;
    }

    public String getDay() {
        return day;
    }

    public String getTimeCall() {
        return timeCall;
    }
}
