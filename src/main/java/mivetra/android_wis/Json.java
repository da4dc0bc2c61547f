/*
 * Callback that hands a fetched JSON object answer to its caller.
 */
package mivetra.android_wis;

import org.json.JSONObject;

/**
 * Receives the JSON object that a ServerRequest fetched.
 */
public interface Json {
    void getData(JSONObject jsonObject);
}
