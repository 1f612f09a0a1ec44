/*
 * A network policy for HTTP and HTTPS requests that always reports itself retryable and has a
 * fixed priority of 2.
 */
package unnamed;

import android.net.NetworkInfo;

import java.io.IOException;

public class HttpNetworkPolicy extends NetworkPolicy {

    public final NetworkProvider provider;
    public final RetryPolicy retryPolicy;
    public final FallbackPolicy fallback;

    public static class HttpIOException extends IOException {}

    public HttpNetworkPolicy(NetworkProvider networkProvider, RetryPolicy retryPolicy,
                             FallbackPolicy fallbackPolicy) {
        provider = networkProvider;
        this.retryPolicy = retryPolicy;
        fallback = fallbackPolicy;
    }

    @Override
    public boolean isHttpRequest(HttpRequest httpRequest) {
        // The scheme match is case-sensitive, and a URI with no scheme yields null, so such a
        // request does not count as HTTP.
        final String scheme = httpRequest.uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    @Override
    public boolean isNetworkAvailable(boolean hasNetwork, NetworkInfo networkInfo) {
        // hasNetwork is ignored: missing NetworkInfo counts as available, and otherwise the
        // connected flag decides.
        return networkInfo == null || networkInfo.isConnected();
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public boolean isRetryable() {
        return true;
    }
}
