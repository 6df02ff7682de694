package com.priratia.svwentrynaviapp.mapupload.token;

/**
 * Answer of a token request to the server.
 */
public interface BondTokenCallback {
    void onToken(String token);
}
