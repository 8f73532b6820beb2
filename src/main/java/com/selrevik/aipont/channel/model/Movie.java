package com.selrevik.aipont.channel.model;

/**
 * One program of the home-screen channel: a partner app shown as a card.
 */
public class Movie {
    private long id;
    private String title;
    private String cardImageUrl;

    public Movie(long id, String title, String cardImageUrl) {
        this.id = id;
        this.title = title;
        this.cardImageUrl = cardImageUrl;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }
}
