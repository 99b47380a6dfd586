// Part of the stand-in service (see StandInService): the HTTPS front of the outside hosts that the
// app names by https URL (service.example, pointed at this machine by the run's hosts file). It
// ends TLS on port 443 with the certificate in the keystore named by -Dstandin.keystore (made by
// the build, password "standin") and passes the bytes on to the plain HTTP service.
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpsFront {
    private static ServerSocket server;

    /** Starts once; does nothing when no keystore is named. */
    public static synchronized void start(final int backendPort) throws Exception {
        String path = System.getProperty("standin.keystore");
        if (server != null || path == null) return;
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // waits while another local test run still holds the port
        for (int tries = 0; server == null; tries++) {
            try {
                server = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
            } catch (java.net.BindException e) {
                if (tries >= 600) throw e;
                Thread.sleep(1000);
            }
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    Socket backend = new Socket("127.0.0.1", backendPort);
                    pipe(client, backend);
                    pipe(backend, client);
                } catch (Exception e) {
                    if (server.isClosed()) return;
                }
            }
        }, "standin-https");
        accept.setDaemon(true);
        accept.start();
    }

    /** Closes the port; StandInService's closer calls it. */
    static synchronized void stop() throws java.io.IOException {
        if (server != null) server.close();
        server = null;
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (Exception ignored) {
                // either side closed
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (Exception ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
