package mivetra.android_wis.request;

/** Indicates that no connection could be made. */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
