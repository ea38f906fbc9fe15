package localservers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP request read from a proxied connection and the answer to it, with the small helpers the
 * handlers share: parameters (query, form or multipart body), JSON out and flat JSON in.
 */
public final class Exchange {
    public String method, scheme, host, path, query = "";
    public final Map<String, String> headers = new LinkedHashMap<>();
    public byte[] body = new byte[0];
    /** Query and body parameters; for multipart bodies the text parts. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart file parts (parts with a filename). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    int status = 200;
    String contentType = "text/plain; charset=utf-8";
    byte[] out = new byte[0];
    final Map<String, String> outHeaders = new LinkedHashMap<>();
    private OutputStream raw;
    boolean streamed;

    /** Reads one request; null at the end of the stream. */
    static Exchange read(InputStream in, OutputStream out, String scheme, String tunnelHost) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) throw new IOException("Bad request line: " + line);
        Exchange x = new Exchange();
        x.raw = out;
        x.method = parts[0];
        x.scheme = scheme;
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) x.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        String target = parts[1];
        if (x.method.equals("CONNECT")) {
            x.host = target;
            return x;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int s = target.indexOf("://") + 3;
            x.scheme = target.substring(0, s - 3);
            int p = target.indexOf('/', s);
            x.host = p < 0 ? target.substring(s) : target.substring(s, p);
            target = p < 0 ? "/" : target.substring(p);
        } else {
            x.host = tunnelHost != null ? tunnelHost : x.header("host");
        }
        x.host = x.host == null ? "" : x.host.replaceAll(":\\d+$", "").toLowerCase();
        int q = target.indexOf('?');
        x.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) x.query = target.substring(q + 1);
        parseForm(x.query, x.params);
        x.readBody(in);
        return x;
    }

    private void readBody(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(header("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(in.readNBytes(n));
            }
            while (!readLine(in).isEmpty()) { }
        } else if (header("content-length") != null) {
            b.write(in.readNBytes(Integer.parseInt(header("content-length"))));
        }
        body = b.toByteArray();
        String type = header("content-type") == null ? "" : header("content-type");
        if (type.startsWith("application/x-www-form-urlencoded") || type.isEmpty() && method.equals("POST")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9));
        }
    }

    private void parseMultipart(String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = 0; i + sep.length <= body.length; i++) {
            if (Arrays.equals(body, i, i + sep.length, sep, 0, sep.length)) marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + sep.length + 2, end = marks.get(m + 1) - 2;
            String part = new String(body, start, Math.max(0, end - start), StandardCharsets.ISO_8859_1);
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] value = Arrays.copyOfRange(body, start + split + 4, Math.max(start + split + 4, end));
            if (head.contains("filename=")) files.put(name.group(1), value);
            else params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) into.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
            else if (!kv.isEmpty()) into.put(decode(kv), "");
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') return sb.toString().replaceAll("\r$", "");
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public long longParam(String name) {
        try {
            return param(name) == null ? 0 : Long.parseLong(param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String url() {
        return scheme + "://" + host + path + (query.isEmpty() ? "" : "?" + query);
    }

    // answers

    public void reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.out = body;
    }

    public void text(int status, String text) {
        reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void html(int status, String html) {
        reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void xml(int status, String xml) {
        reply(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    public void json(int status, Object value) {
        reply(status, "application/json; charset=utf-8", json(value).getBytes(StandardCharsets.US_ASCII));
    }

    public void redirect(String location) {
        outHeaders.put("Location", location);
        html(302, "<html><body><a href=\"" + location.replace("&", "&amp;") + "\">Continue</a></body></html>");
    }

    /** Sends the head of an open-ended answer; the connection closes when the handler returns. */
    public OutputStream stream(String contentType) throws IOException {
        streamed = true;
        raw.write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        raw.flush();
        return raw;
    }

    void send() throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        h.append("Content-Type: ").append(contentType).append("\r\nContent-Length: ").append(out.length).append("\r\n");
        outHeaders.forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
        raw.write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        raw.write(out);
        raw.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 202: return "Accepted";
            case 204: return "No Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            default: return "Status " + status;
        }
    }

    // shared helpers

    public static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Compact JSON; every char outside printable ASCII is written as a \\u escape. */
    public static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Iterable) {
            sb.append('[');
            for (Object o : (Iterable<?>) v) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    private static final Pattern FLAT_JSON = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

    /** The string and number members of a flat JSON object, as the read-later and consent clients send. */
    public static Map<String, String> flatJson(byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher j = FLAT_JSON.matcher(new String(body, StandardCharsets.UTF_8));
        while (j.find()) {
            m.put(j.group(1), j.group(3) != null ? j.group(3).replaceAll("\\\\(.)", "$1") : j.group(2));
        }
        return m;
    }
}
