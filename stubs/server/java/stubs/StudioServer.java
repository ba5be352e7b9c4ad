/*
 * The child JVM loads a PKCS12 key store and serves each request path from the data folder,
 * answering 404 when the canonical file falls outside that folder or is absent; start() polls the
 * port up to 200 times, 50 ms apart, about ten seconds before giving up.
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the studio's config and resource server: serves the plain files under
 * stubs/server/data over HTTPS on 127.0.0.1 (port 8443, the manifest's CURRENT_DOMAIN).
 * A request for "x.zip" whose file is absent is answered with the folder "x" zipped.
 * Its certificate is made by the build (pom.xml, keytool) and trusted through the test JVM's
 * trust store; nothing turns checks off. It runs in a child JVM of its own (start()), because the
 * JDK's TLS server does not run beside the security providers Robolectric installs; the child ends
 * when its parent does.
 */
public class StudioServer {
    public static final int PORT = 8443;
    private static Process process;

    /** Starts the server in a child JVM, once per process, and waits until it answers. */
    public static synchronized void start() throws Exception {
        if (process != null) return;
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "-cp", System.getProperty("stub.classes", "target/test-classes"), StudioServer.class.getName())
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 200; i++) {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IOException("stand-in server did not start");
    }

    public static void main(String[] args) throws Exception {
        File root = new File(System.getProperty("stub.data", "stubs/server/data"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path).getCanonicalFile();
            byte[] body = null;
            if (file.getPath().startsWith(root.getCanonicalPath())) {
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else if (path.endsWith(".zip")) {
                    // Drops the four characters of .zip, so a request for /pack.zip zips the
                    // folder pack, its entries prefixed pack/.
                    File dir = new File(file.getPath().substring(0, file.getPath().length() - 4));
                    if (dir.isDirectory()) body = zip(dir);
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // the parent closes this stream when it ends
        while (System.in.read() >= 0) { }
        System.exit(0);
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, dir, dir.getName() + "/");
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
