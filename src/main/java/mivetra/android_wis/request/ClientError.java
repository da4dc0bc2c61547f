package mivetra.android_wis.request;

import com.android.volley.NetworkResponse;

/**
 * Indicates that there was an error with the request.
 */
public class ClientError extends ServerError {
    public ClientError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ClientError() {
        super();
    }
}
