// Stand-in for the platform class that SDK 35 no longer has: an Apache HttpClient with the given
// user agent. close() comes from the Apache client and shuts its connections down.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sets only the user agent; the platform version also sets timeouts and turns off redirects.
 */
public final class AndroidHttpClient extends DefaultHttpClient {
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
