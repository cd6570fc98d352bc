// Stand-in for the material, music and template list servers the app names (api.media.example's
// category/list and file/list, d.mediahost.example's typeData, appData and cloudMusicData): a small
// HTTP server on this machine that builds the lists from the files it is given.
package com.ve.proxy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Serves the lists from a folder laid out as {@code <type>/<category>/<files>}: a category request
 * ({@code .../category/list}, {@code .../typeData}) answers the category folders of the posted
 * {@code type}; any other request answers the files of the posted {@code category} (all of the
 * type's categories when none is posted), {@code {"code":0,"data":[...]}} as the clients read it.
 * An item's {@code file} and {@code cover} (an image of the same name) are urls of this server,
 * under {@code /files/}; a {@code .json} of the same name holds the item's {@code extra} object (a
 * voice's ShortName, Locale, FriendlyName). {@code keyword} filters by name; {@code page} or
 * {@code page_num} asks for one page of {@link #PAGE_SIZE}, and the answer then carries
 * {@code page} and {@code max_page}; asked with {@code page_num}, its {@code data} is the page as
 * {@code {current_page, last_page, data:[...]}} (the camera's music list reads it so). A sound the JVM reads (WAV) carries its {@code duration} in
 * milliseconds, in seconds on a page asked with {@code page_num} (the camera's music list reads it so).
 */
public class ListServer {
    public static final int PAGE_SIZE = 20;
    private static final List<String> IMAGES = Arrays.asList("png", "jpg", "jpeg", "webp", "gif");

    private final File root;
    private HttpServer server;

    public ListServer(File root) {
        this.root = root;
    }

    /**
     * Starts on a free port of this machine; returns the base url ("http://127.0.0.1:port").
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/backup/", this::backup);
        server.start();
        return getBaseUrl();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(exchange, new File(root, path.substring("/files/".length())));
                return;
            }
            Map<String, String> params = params(exchange);
            JSONObject answer;
            if (path.endsWith("category/list") || path.endsWith("typeData")) {
                answer = categories(params.get("type"));
            } else {
                answer = items(params);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The draft backup service (the editor's {@code backupUrl} pointed at {@code <base>/backup}):
     * {@code create} keeps the posted draft's {@code file} and {@code cover} with its title and
     * duration under {@code backup/<ubid>/} and answers the new ubid in {@code data}; {@code update}
     * replaces the posted ubid's; {@code list} answers the kept drafts (ubid, file and cover urls,
     * title, duration, createtime); {@code delete} removes the posted ubid's.
     */
    private void backup(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = type != null && type.startsWith("multipart/") ? multipart(exchange, type) : params(exchange);
            File backups = new File(root, "backup");
            JSONObject answer = new JSONObject().put("code", 0).put("msg", "ok");
            if (path.endsWith("/create") || path.endsWith("/update")) {
                String ubid = path.endsWith("/create") ? String.valueOf(System.nanoTime()) : params.get("ubid");
                File dir = new File(backups, ubid);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot make " + dir);
                }
                java.nio.file.Files.write(new File(dir, "file.zip").toPath(), params.get("file").getBytes(StandardCharsets.ISO_8859_1));
                java.nio.file.Files.write(new File(dir, "cover.jpg").toPath(), params.get("cover").getBytes(StandardCharsets.ISO_8859_1));
                JSONObject info = new JSONObject().put("ubid", ubid).put("title", utf8(params.get("title")))
                        .put("duration", params.get("duration")).put("createtime", String.valueOf(System.currentTimeMillis()));
                java.nio.file.Files.write(new File(dir, "info.json").toPath(), info.toString().getBytes(StandardCharsets.UTF_8));
                answer.put("data", new JSONObject().put("ubid", ubid).toString());
            } else if (path.endsWith("/delete")) {
                File dir = new File(backups, String.valueOf(params.get("ubid")));
                File[] files = dir.listFiles();
                if (files == null) {
                    answer.put("code", 1).put("msg", "no such draft");
                } else {
                    for (File file : files) {
                        file.delete();
                    }
                    dir.delete();
                }
            } else {
                JSONArray data = new JSONArray();
                for (File dir : sorted(backups, true)) {
                    try (InputStream in = new FileInputStream(new File(dir, "info.json"))) {
                        JSONObject item = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                        data.put(item.put("file", fileUrl(new File(dir, "file.zip"))).put("cover", fileUrl(new File(dir, "cover.jpg"))));
                    }
                }
                answer.put("data", data);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A multipart form's fields, each value its bytes as ISO-8859-1 characters.
     */
    private static Map<String, String> multipart(HttpExchange exchange, String type) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            name += "name=\"".length();
            fields.put(part.substring(name, part.indexOf('"', name)), part.substring(head + 4, part.lastIndexOf("\r\n")));
        }
        return fields;
    }

    private static String utf8(String latin) {
        return latin == null ? "" : new String(latin.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private JSONObject categories(String type) throws JSONException, IOException {
        JSONArray data = new JSONArray();
        for (File dir : sorted(typeDir(type), true)) {
            JSONObject sort = new JSONObject();
            sort.put("id", dir.getName());
            sort.put("name", dir.getName());
            sort.put("name_en", dir.getName());
            sort.put("type", type == null ? "" : type);
            sort.put("icon", "");
            sort.put("icon_checked", "");
            sort.put("icon_unchecked", "");
            sort.put("appkey", "");
            sort.put("updatetime", String.valueOf(dir.lastModified() / 1000));
            // a <category>.json beside the folder adds its own fields (e.g. an animation sort's kind)
            File fields = new File(dir.getParentFile(), dir.getName() + ".json");
            if (fields.isFile()) {
                try (InputStream in = new FileInputStream(fields)) {
                    JSONObject own = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                    for (java.util.Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        sort.put(key, own.get(key));
                    }
                }
            }
            data.put(sort);
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    private JSONObject items(Map<String, String> params) throws JSONException, IOException {
        String type = params.get("type");
        String category = params.get("category");
        String keyword = params.get("keyword");
        List<File> dirs = new ArrayList<>();
        if (category != null && !category.isEmpty()) {
            dirs.add(new File(typeDir(type), category));
        } else {
            dirs.addAll(sorted(typeDir(type), true));
        }
        List<File> files = new ArrayList<>();
        for (File dir : dirs) {
            for (File file : sorted(dir, false)) {
                if (isImage(file) && hasTwin(file, false) || isJson(file) && hasTwin(file, true)) {
                    continue;
                }
                if (keyword != null && !keyword.isEmpty()
                        && !baseName(file).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                    continue;
                }
                files.add(file);
            }
        }
        String pageText = params.containsKey("page") ? params.get("page") : params.get("page_num");
        JSONObject answer = new JSONObject().put("code", 0);
        JSONObject paged = null;
        if (pageText != null && !pageText.isEmpty()) {
            int maxPage = Math.max(1, (files.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            int page = Math.min(Math.max(1, Integer.parseInt(pageText)), maxPage);
            files = files.subList(Math.min(files.size(), (page - 1) * PAGE_SIZE), Math.min(files.size(), page * PAGE_SIZE));
            answer.put("page", page).put("max_page", maxPage);
            if (!params.containsKey("page")) {
                paged = new JSONObject().put("current_page", page).put("last_page", maxPage);
            }
        }
        JSONArray data = new JSONArray();
        for (File file : files) {
            String dir = file.getParentFile().getName();
            JSONObject item = new JSONObject();
            item.put("id", dir + "/" + file.getName());
            item.put("name", baseName(file));
            item.put("file", fileUrl(file));
            File cover = twinImage(file);
            item.put("cover", cover == null ? "" : fileUrl(cover));
            item.put("cover2", item.get("cover")); // the camera's filter list reads its cover here
            item.put("updatetime", file.lastModified() / 1000);
            item.put("category", dir);
            long duration = duration(file);
            if (duration > 0) {
                item.put("duration", paged == null ? duration : duration / 1000.0);
            }
            File extra = new File(file.getParentFile(), baseName(file) + ".json");
            if (!isJson(file) && extra.isFile()) {
                try (InputStream in = new FileInputStream(extra)) {
                    item.put("extra", new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
                }
            }
            data.put(item);
        }
        return answer.put("data", paged == null ? data : paged.put("data", data));
    }

    private File typeDir(String type) {
        return new File(root, type == null ? "" : type);
    }

    private String fileUrl(File file) {
        String relative = root.toURI().relativize(file.toURI()).getPath();
        return getBaseUrl() + "/files/" + relative;
    }

    private static List<File> sorted(File dir, boolean dirs) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() == dirs && !file.getName().startsWith(".")) {
                    list.add(file);
                }
            }
        }
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static boolean isImage(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && IMAGES.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * A sound's length in milliseconds, as the music lists give it (the sound effects' and cloud
     * music's {@code duration}), for what the JVM reads (WAV, AIFF, AU); 0 for anything else.
     */
    private static long duration(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (!(name.endsWith(".wav") || name.endsWith(".aif") || name.endsWith(".aiff") || name.endsWith(".au"))) {
            return 0;
        }
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            float rate = format.getFormat().getFrameRate();
            return format.getFrameLength() > 0 && rate > 0 ? (long) (format.getFrameLength() * 1000L / rate) : 0;
        } catch (UnsupportedAudioFileException | IOException e) {
            return 0;
        }
    }

    private static boolean isJson(File file) {
        return file.getName().toLowerCase(Locale.ROOT).endsWith(".json");
    }

    /**
     * An image that shares its name with another file is that file's cover, and a .json that
     * shares it with another (not a picture or .json) its extra, not an item.
     */
    private static boolean hasTwin(File side, boolean json) {
        for (File file : sorted(side.getParentFile(), false)) {
            if (!file.equals(side) && !isImage(file) && !(json && isJson(file))
                    && baseName(file).equals(baseName(side))) {
                return true;
            }
        }
        return false;
    }

    private static File twinImage(File file) {
        if (isImage(file)) {
            return file;
        }
        for (File other : sorted(file.getParentFile(), false)) {
            if (isImage(other) && baseName(other).equals(baseName(file))) {
                return other;
            }
        }
        return null;
    }

    /**
     * The query's and the body's fields: a form body, or a JSON object's top-level values.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                // not JSON after all: no fields
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            send(exchange, 200, "application/octet-stream", readAll(in));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
