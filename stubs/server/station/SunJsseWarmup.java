// Part of the station's server stand-in: a JUnit listener that readies Java's own TLS before
// Robolectric installs Conscrypt as the JVM's first security provider, so that StationServer's
// HTTPS server in the same JVM can still make its handshakes.
package station;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class SunJsseWarmup extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, null, null);
        context.createSSLEngine();
    }
}
