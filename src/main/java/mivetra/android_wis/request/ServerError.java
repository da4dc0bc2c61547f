package mivetra.android_wis.request;

/**
 * Indicates that there was an error on the server.
 */
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }
}
