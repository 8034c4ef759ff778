package bible.study.tools;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (named in META-INF/services): the sandbox takes every class of its
 * android-all jar first, and android-all holds an older org.apache.http (conn.ssl, conn.scheme,
 * params) that breaks httpclient 4.5's HTTPS path. Left to the class path, org.apache.http comes
 * from httpclient and httpcore, which the pom puts before android-all.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

    public HttpClientConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
