package com.selrevik.aipont.channel.model;

/**
 * One channel that the app publishes on the TV home screen, and the link that opens it.
 */
public class Subscription {
    private String name;
    private String appLinkIntentUri;

    public Subscription(String name, String appLinkIntentUri) {
        this.name = name;
        this.appLinkIntentUri = appLinkIntentUri;
    }

    public String getName() {
        return name;
    }

    public String getAppLinkIntentUri() {
        return appLinkIntentUri;
    }
}
