/*
 * Test setting, not app code: the https handler that -Djava.protocol.handler.pkgs=standin (surefire's
 * argLine in pom.xml) puts in place of the JDK's. It sends each https request, path and query kept,
 * to the stand-in panel server whose address is in the system property standin.painel.
 */
package standin.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL(System.getProperty("standin.painel") + url.getFile()).openConnection();
    }
}
