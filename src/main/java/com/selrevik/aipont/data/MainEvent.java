package com.selrevik.aipont.data;

/**
 * An EventBus event: a code that says what happened, and data that goes with some codes.
 */
public class MainEvent<T> {
    private int code;
    private T data;

    public MainEvent(int code) {
        this.code = code;
    }

    public MainEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
