package mivetra.android_wis.request;

import com.android.volley.NetworkError;

/** Indicates that no connection could be made. */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
