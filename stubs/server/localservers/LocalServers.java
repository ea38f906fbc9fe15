package localservers;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The local replacement of every outside server the program calls: one loopback HTTP proxy
 * (absolute-URI requests and CONNECT tunnels) that serves the tunnelled TLS with self-signed
 * certificates made by keytool and hands each request to the handler of its host. {@link #start()} starts it once
 * and points this JVM at it (proxy settings and trust), so the program's URLs stay as written.
 */
public final class LocalServers {
    /** Host names the first certificate covers; other HTTPS hosts get their own on first use. */
    static final String[] TLS_HOSTS = {
            "api.twitter.com", "upload.twitter.com", "userstream.twitter.com", "twitter.com", "mobile.twitter.com",
            "pbs.twimg.com", "abs.twimg.com", "video.twimg.com", "api-ssl.bit.ly", "bit.ly", "is.gd",
            "www.twitlonger.com", "getpocket.com", "www.instapaper.com", "www.readability.com", "api.imgur.com",
            "i.imgur.com", "imgur.com", "api.mobypicture.com", "www.googleapis.com", "accounts.google.com",
            "api.bufferapp.com", "bufferapp.com", "graph.facebook.com", "consent.example", "cdn.vendor.example",
            "api.flickr.com"};
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static LocalServers instance;

    public final Twitter twitter;
    public final Services services;
    /** Uploaded files by id, served back by the image hosts (twimg, imgur, ...). */
    public final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "LocalServers");
        t.setDaemon(true);
        return t;
    });
    private final File keystoreFile;
    private KeyStore keystore;
    private final Map<String, SSLContext> serverContexts = new HashMap<>();
    private SSLContext clientContext;
    private final File files;

    /**
     * Starts the server once and (on every call) points this JVM at it: proxy for http and https,
     * trust of its certificates. Returns the running instance.
     */
    public static synchronized LocalServers start() {
        try {
            if (instance == null) instance = new LocalServers();
            instance.applyToJvm();
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("Local servers failed to start", e);
        }
    }

    /** Runs the server alone and prints its port, for pointing an outside client at it. */
    public static void main(String[] args) throws Exception {
        System.out.println("Local servers: proxy on 127.0.0.1:" + start().port() + ", trust store "
                + System.getProperty("javax.net.ssl.trustStore") + " (password changeit)");
        Thread.currentThread().join();
    }

    private LocalServers() throws Exception {
        files = filesDir();
        String shared = System.getProperty("localservers.keystore");
        if (shared != null && new File(shared).isFile()) {
            keystoreFile = new File(shared);
        } else {
            File dir = Files.createTempDirectory("localservers").toFile();
            dir.deleteOnExit();
            keystoreFile = new File(dir, "keystore.p12");
            keystoreFile.deleteOnExit();
            new File(dir, "truststore.p12").deleteOnExit();
            issue("hosts", TLS_HOSTS);
            System.setProperty("localservers.keystore", keystoreFile.getPath());
        }
        loadKeystore();
        twitter = new Twitter(this);
        services = new Services(this);
        serverSocket = new ServerSocket(0, 100, InetAddress.getLoopbackAddress());
        threads.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    threads.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    /** stubs/server/files: the property localservers.files, else found from the working or the classes directory up. */
    private static File filesDir() {
        if (System.getProperty("localservers.files") != null) return new File(System.getProperty("localservers.files"));
        try {
            File classes = new File(LocalServers.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File d : new File[]{new File("").getAbsoluteFile(), classes}) {
                for (; d != null; d = d.getParentFile()) if (new File(d, "stubs/server/files").isDirectory()) return new File(d, "stubs/server/files");
            }
        } catch (Exception e) {
            // no code source: only the working directory is looked at
        }
        return new File("stubs/server/files");
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Signs the named user in (created on first use) and returns its access token and secret. */
    public String[] signIn(String screenName) {
        return twitter.signIn(screenName);
    }

    private void applyToJvm() throws Exception {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", host);
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String h = uri.getHost() == null ? "" : uri.getHost();
                boolean web = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
                return Collections.singletonList(!web || h.equals("localhost") || h.startsWith("127.") ? Proxy.NO_PROXY : proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        if (clientContext == null) {
            clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, new TrustManager[]{new LiveTrust()}, null);
        }
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    // TLS

    private void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool",
                "-J-XX:TieredStopAtLevel=1", "-keystore", keystoreFile.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD), "-noprompt"));
        cmd.addAll(Arrays.asList(args));
        if (args[0].equals("-genkeypair")) {
            cmd.addAll(Arrays.asList("-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650"));
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + output);
    }

    /** Makes a key under alias with a self-signed certificate for the given host names. */
    private void issue(String alias, String... hosts) throws IOException, InterruptedException {
        keytool("-genkeypair", "-alias", alias, "-dname", "CN=" + hosts[0], "-ext", "SAN=dns:" + String.join(",dns:", hosts));
    }

    private synchronized void loadKeystore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystoreFile)) {
            ks.load(in, PASSWORD);
        }
        keystore = ks;
    }

    /** The certificates alone, for clients that read javax.net.ssl.trustStore; rewritten when one is added. */
    private synchronized File trustStoreFile() throws Exception {
        File trust = new File(keystoreFile.getParentFile(), "truststore.p12");
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, PASSWORD);
        for (String alias : Collections.list(keystore.aliases())) ts.setCertificateEntry(alias, keystore.getCertificate(alias));
        try (OutputStream o = new FileOutputStream(trust)) {
            ts.store(o, PASSWORD);
        }
        return trust;
    }

    /** Trusts the certificates in the keystore as it is now, so hosts issued later are trusted too. */
    private final class LiveTrust implements X509TrustManager {
        private KeyStore seen;
        private X509TrustManager delegate;

        private X509TrustManager delegate() throws CertificateException {
            synchronized (LocalServers.this) {
                if (seen != keystore) {
                    try {
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                        tmf.init(keystore);
                        delegate = (X509TrustManager) tmf.getTrustManagers()[0];
                        seen = keystore;
                    } catch (Exception e) {
                        throw new CertificateException(e);
                    }
                }
                return delegate;
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return delegate().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    }

    private synchronized SSLContext serverContext(String host) throws Exception {
        String alias = Arrays.asList(TLS_HOSTS).contains(host) ? "hosts" : host;
        SSLContext ctx = serverContexts.get(alias);
        if (ctx == null) {
            if (!keystore.containsAlias(alias)) {
                issue(alias, host);
                loadKeystore();
                trustStoreFile();
            }
            KeyStore one = KeyStore.getInstance("PKCS12");
            one.load(null, PASSWORD);
            Certificate[] chain = keystore.getCertificateChain(alias);
            one.setKeyEntry(alias, keystore.getKey(alias, PASSWORD), PASSWORD, chain);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(one, PASSWORD);
            ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            serverContexts.put(alias, ctx);
        }
        return ctx;
    }

    // connections

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Exchange first = Exchange.read(in, out, "http", null);
            if (first == null) return;
            if (first.method.equals("CONNECT")) {
                String host = first.host.replaceAll(":\\d+$", "").toLowerCase();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) serverContext(host).getSocketFactory().createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                InputStream tin = new BufferedInputStream(tls.getInputStream());
                OutputStream tout = tls.getOutputStream();
                for (Exchange x; (x = Exchange.read(tin, tout, "https", host)) != null; ) {
                    if (!answer(x)) break;
                }
            } else {
                for (Exchange x = first; x != null; x = Exchange.read(in, out, "http", null)) {
                    if (!answer(x)) break;
                }
            }
        } catch (Exception e) {
            // the client went away, or a handshake failed: the connection ends
        }
    }

    /** Handles one request; false when the connection must close. */
    private boolean answer(Exchange x) throws IOException {
        try {
            route(x);
        } catch (RuntimeException e) {
            e.printStackTrace();
            x.text(500, String.valueOf(e));
        }
        if (x.streamed) return false;
        boolean close = "close".equalsIgnoreCase(x.header("connection"));
        if (close) x.outHeaders.put("Connection", "close");
        x.send();
        return !close;
    }

    private void route(Exchange x) throws IOException {
        switch (x.host) {
            case "api.twitter.com":
            case "upload.twitter.com":
            case "userstream.twitter.com":
                twitter.handle(x);
                break;
            default:
                services.handle(x);
        }
    }

    // shared by the handlers

    /** A data file from stubs/server/files, or null. */
    byte[] file(String name) {
        try {
            return Files.readAllBytes(new File(files, name).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] png;

    /** A small plain PNG, made once. */
    static synchronized byte[] png() {
        if (png == null) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, 0x8899aa);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            png = b.toByteArray();
        }
        return png;
    }

    /**
     * Answers a GET for a picture or other file: the stored upload whose id is a segment of the path
     * (without extension or size suffix), else a plain PNG.
     */
    void serveMedia(Exchange x) {
        for (String segment : x.path.split("/")) {
            String id = segment.replaceAll("[.:_].*$", "");
            byte[] data = media.get(id);
            if (data != null) {
                String head = new String(data, 0, Math.min(12, data.length), StandardCharsets.ISO_8859_1);
                x.reply(200, head.startsWith("\u00ff\u00d8") ? "image/jpeg" : head.startsWith("GIF8") ? "image/gif"
                        : head.contains("ftyp") ? "video/mp4" : head.contains("PNG") ? "image/png" : "application/octet-stream", data);
                return;
            }
        }
        x.reply(200, "image/png", png());
    }
}
