/*
 * Stand-in for the app's own server, which can't be had here: a small working replacement written
 * from the app's API interfaces (app.remote.api). It keeps users, tokens, records, track files,
 * avatars, the posted-runs feed and redeem codes in memory, and answers in the app's envelope
 * ({"code", "message", "data"}). Start it with the README's command, or from a test.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.sellara.runningdiary.entity.Record;
import com.sellara.runningdiary.model.Achievement;
import com.sellara.runningdiary.model.AndroidError;
import com.sellara.runningdiary.model.EventLog;
import com.sellara.runningdiary.model.ExchangeVm;
import com.sellara.runningdiary.model.InfoVm;
import com.sellara.runningdiary.model.PostRecordVm;
import com.sellara.runningdiary.model.RankingVm;
import com.sellara.runningdiary.model.account.GoogleSignInVm;
import com.sellara.runningdiary.model.account.LoginResult;
import com.sellara.runningdiary.model.account.LoginVm;
import com.sellara.runningdiary.model.account.PasswordVm;
import com.sellara.runningdiary.model.account.RegisterVm;
import com.sellara.runningdiary.model.account.UserVm;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class RunningDiaryServer {
    /** Password rule of the app: 6 to 16 letters or digits. */
    private static final String PASSWORD_RULE = "^[0-9A-Za-z]{6,16}$";
    private static final String NAME_ID_RULE = "^[0-9A-Za-z]{2,8}$";
    private static final int FEED_PAGE = 20;
    private static final int WINDOW_ABOVE = 5;

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(byte[].class, (JsonSerializer<byte[]>) (src, type, ctx) ->
                    new JsonPrimitive(Base64.getEncoder().encodeToString(src)))
            .registerTypeAdapter(byte[].class, (JsonDeserializer<byte[]>) (json, type, ctx) ->
                    json.isJsonNull() ? null : Base64.getMimeDecoder().decode(json.getAsString()))
            .create();
    private final Random random = new Random();
    private final HttpServer http;

    private static final class User {
        final UserVm vm;
        String password;
        final TreeMap<Long, Record> records = new TreeMap<>();
        final Map<Long, byte[]> bins = new HashMap<>();

        User(UserVm vm) {
            this.vm = vm;
        }
    }

    private static final class Code {
        final int memberType;
        final int days;
        boolean used;

        Code(int memberType, int days) {
            this.memberType = memberType;
            this.days = days;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final TreeMap<Long, PostRecordVm> feed = new TreeMap<>();
    public final List<AndroidError> errors = new ArrayList<>();
    public final List<EventLog> events = new ArrayList<>();
    /** Each user's position in the ranking served before the current one, and in the current one. */
    private Map<Integer, Integer> previousPositions = new HashMap<>();
    private Map<Integer, Integer> currentPositions = new HashMap<>();
    private int nextUserId = 1;
    private long nextPostId = 1;

    public RunningDiaryServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public RunningDiaryServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** A redeem code: memberType 2 is permanent, 1 adds days to the membership. */
    public synchronized void addRedeemCode(String code, int memberType, int days) {
        codes.put(code, new Code(memberType, days));
    }

    /** The track file of a user's run, or null. */
    public synchronized byte[] bin(int userId, long id) {
        User user = users.get(userId);
        return user == null ? null : user.bins.get(id);
    }

    /** The stored copy of a user's run, or null. */
    public synchronized Record record(int userId, long id) {
        User user = users.get(userId);
        return user == null ? null : user.records.get(id);
    }

    public synchronized UserVm user(String nameId) {
        for (User u : users.values()) if (u.vm.getNameId().equals(nameId)) return u.vm;
        return null;
    }

    /** --port N (default 5000), --code CODE=2 (permanent) or --code CODE=1:30 (30 days). */
    public static void main(String[] args) throws IOException {
        int port = 5000;
        List<String[]> redeem = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--code")) redeem.add(args[i + 1].split("[=:]"));
        }
        RunningDiaryServer server = new RunningDiaryServer(port).start();
        for (String[] c : redeem) {
            server.addRedeemCode(c[0], Integer.parseInt(c[1]), c.length > 2 ? Integer.parseInt(c[2]) : 0);
        }
        System.out.println("Running Diary stand-in server on http://127.0.0.1:" + server.port());
    }

    // ---------------------------------------------------------------------------------------------

    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private Reply json(int code, String message, Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("message", message);
        if (data != null) envelope.put("data", data);
        return new Reply(200, gson.toJson(envelope).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private Reply ok(Object data) {
        return json(200, "OK", data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        if (method.equals("GET") && path.startsWith("avatar/")) {
            byte[] image = avatars.get(path.substring("avatar/".length()));
            return image == null ? new Reply(404, new byte[0], "text/plain") : new Reply(200, image, "image/png");
        }
        switch (method + " " + path) {
            case "POST account/register":
                return register(read(body, RegisterVm.class));
            case "POST account/login":
                return login(read(body, LoginVm.class));
            case "POST account/login/google":
                return googleLogin(read(body, GoogleSignInVm.class));
            case "GET post-record":
                return feed(Long.parseLong(query.getOrDefault("edgeId", "0")));
            case "GET ranking":
                return ranking(Integer.parseInt(query.getOrDefault("edgePosition", "0")),
                        Integer.parseInt(query.getOrDefault("pageSize", "20")));
            case "POST common/android-error":
                errors.add(read(body, AndroidError.class));
                return ok(null);
            case "POST common/event":
                events.add(read(body, EventLog.class));
                return ok(null);
            default:
                break;
        }
        User user = caller(exchange);
        if (user == null) return new Reply(401, "Unauthorized".getBytes(StandardCharsets.UTF_8), "text/plain");
        switch (method + " " + path) {
            case "GET account/exist/name-id":
                return ok(taken(query.get("nameId"), user, true));
            case "GET account/exist/nick-name":
                return ok(taken(query.get("nickName"), user, false));
            case "POST account/reset-pwd": {
                String password = read(body, PasswordVm.class).getPassword();
                if (!password.matches(PASSWORD_RULE)) return json(411, "6 to 16 letters or digits", null);
                user.password = password;
                user.vm.setHasPassword(true);
                return ok(null);
            }
            case "GET account": {
                long updateTime = Long.parseLong(query.getOrDefault("updateTime", "0"));
                if (updateTime != 0 && updateTime == user.vm.getUpdateTime()) return json(204, "Unchanged", null);
                return ok(user.vm);
            }
            case "PUT account":
                return updateProfile(user, read(body, UserVm.class));
            case "PUT account/avatar": {
                byte[] image = filePart(exchange, body);
                if (image == null) return json(400, "No image", null);
                String name = UUID.randomUUID() + ".png";
                avatars.put(name, image);
                user.vm.setAvatar(name);
                touch(user);
                return ok(user.vm);
            }
            case "GET info":
                return ok(info(user));
            case "POST code":
                return redeem(user, read(body, ExchangeVm.class));
            case "POST record/upload":
                return upload(user, read(body, Record.class), Boolean.parseBoolean(query.getOrDefault("isPost", "false")));
            case "POST record/upload/bin": {
                long id = Long.parseLong(query.get("id"));
                byte[] file = filePart(exchange, body);
                if (file == null || !user.records.containsKey(id)) return json(404, "No such record", null);
                user.bins.put(id, file);
                return ok(null);
            }
            case "GET record":
                return records(user, Long.parseLong(query.getOrDefault("edgeId", "0")),
                        Integer.parseInt(query.getOrDefault("pageSize", "100")));
            case "GET record/bin": {
                byte[] bin = user.bins.get(Long.parseLong(query.get("id")));
                return bin == null ? new Reply(404, new byte[0], "text/plain") : new Reply(200, bin, "application/octet-stream");
            }
            case "POST record/delete": {
                List<Long> ids = gson.fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<List<Long>>() {}.getType());
                for (Long id : ids) {
                    user.records.remove(id);
                    user.bins.remove(id);
                    feed.values().removeIf(p -> p.getUserId() == user.vm.getId() && p.getRecordId() == id);
                }
                return ok(null);
            }
            case "GET ranking/my-position":
                return myPosition(user);
            default:
                return new Reply(404, ("No " + method + " " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    // ----------------------------------------------------------------------------------- accounts

    private User newUser(String nameId) {
        UserVm vm = new UserVm();
        vm.setId(nextUserId++);
        vm.setNameId(nameId);
        vm.setCreateTime(System.currentTimeMillis());
        vm.setUpdateTime(vm.getCreateTime());
        User user = new User(vm);
        users.put(vm.getId(), user);
        return user;
    }

    /** A fresh account id: six digits no one has. */
    private String newNameId() {
        while (true) {
            String id = String.valueOf(100000 + random.nextInt(900000));
            if (user(id) == null) return id;
        }
    }

    private LoginResult session(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.vm.getId());
        LoginResult result = new LoginResult();
        result.setUser(user.vm);
        result.setToken(token);
        result.setCount(user.records.size());
        return result;
    }

    private User caller(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        Integer id = tokens.get(header.substring("Bearer ".length()));
        return id == null ? null : users.get(id);
    }

    private void touch(User user) {
        user.vm.setUpdateTime(Math.max(System.currentTimeMillis(), user.vm.getUpdateTime() + 1));
    }

    private Reply register(RegisterVm vm) {
        if (!vm.getPassword().matches(PASSWORD_RULE)) return json(411, "6 to 16 letters or digits", null);
        User user = newUser(newNameId());
        user.password = vm.getPassword();
        user.vm.setHasPassword(true);
        user.vm.setCountry(vm.getCountry());
        user.vm.setFrom("android");
        return ok(session(user));
    }

    private Reply login(LoginVm vm) {
        for (User user : users.values()) {
            if (user.vm.getNameId().equals(vm.getAccount()) && vm.getPassword().equals(user.password)) {
                return ok(session(user));
            }
        }
        return json(403, "Wrong account id or password", null);
    }

    private Reply googleLogin(GoogleSignInVm vm) {
        if (vm.getGoogleId().isEmpty() || vm.getIdToken().isEmpty()) return json(412, "Google account invalidate.", null);
        for (User user : users.values()) {
            if (vm.getGoogleId().equals(user.vm.getGoogleId())) return ok(session(user));
        }
        User user = newUser(newNameId());
        user.vm.setGoogleId(vm.getGoogleId());
        user.vm.setName(vm.getDisplayName());
        user.vm.setAvatar(vm.getAvatarUrl());
        user.vm.setCountry(vm.getCountry());
        user.vm.setFrom("google");
        return ok(session(user));
    }

    /** Whether another user has this account id (byNameId) or this name. */
    private boolean taken(String value, User asker, boolean byNameId) {
        for (User u : users.values()) {
            if (u == asker) continue;
            String other = byNameId ? u.vm.getNameId() : u.vm.getName();
            if (value != null && value.equals(other)) return true;
        }
        return false;
    }

    private Reply updateProfile(User user, UserVm change) {
        if (!change.getNameId().equals(user.vm.getNameId())) {
            if (!change.getNameId().matches(NAME_ID_RULE)) return json(410, "2 to 8 letters or digits", null);
            if (taken(change.getNameId(), user, true)) return json(409, "This account id is taken", null);
        }
        if (change.getName() != null && taken(change.getName(), user, false)) return json(409, "This name is taken", null);
        user.vm.setNameId(change.getNameId());
        user.vm.setName(change.getName());
        user.vm.setCountry(change.getCountry());
        user.vm.setGender(change.getGender());
        user.vm.setSlogan(change.getSlogan());
        touch(user);
        return ok(user.vm);
    }

    private Reply redeem(User user, ExchangeVm vm) {
        Code code = codes.get(vm.getCode());
        if (code == null) return json(408, "No such code", null);
        if (code.used) return json(409, "This code has been used", null);
        code.used = true;
        if (code.memberType == 2 || user.vm.getMemberType() == 2) {
            user.vm.setMemberType(2);
            user.vm.setExpirationTime(null);
        } else {
            long now = System.currentTimeMillis();
            Long current = user.vm.getExpirationTime();
            long from = user.vm.getMemberType() == 1 && current != null && current > now ? current : now;
            user.vm.setMemberType(1);
            user.vm.setExpirationTime(from + code.days * 86_400_000L);
        }
        touch(user);
        return ok(null);
    }

    // ------------------------------------------------------------------------------------ records

    private Reply upload(User user, Record record, boolean isPost) {
        record.setUserId(user.vm.getId());
        user.records.put(record.getId(), record);
        feed.values().removeIf(p -> p.getUserId() == user.vm.getId() && p.getRecordId() == record.getId());
        if (isPost && record.getType() == 0) {
            PostRecordVm post = new PostRecordVm();
            post.setId(nextPostId++);
            post.setRecordId(record.getId());
            post.setStartTime(record.getStartTime());
            post.setDistance(record.getDistance());
            post.setThumb(record.getThumb());
            fillUser(user, post);
            feed.put(post.getId(), post);
        }
        return ok(null);
    }

    private void fillUser(User user, PostRecordVm post) {
        int[] standing = standing(user);
        post.setUserId(user.vm.getId());
        post.setNameId(user.vm.getNameId());
        post.setUserName(user.vm.getName());
        post.setAvatar(user.vm.getAvatar());
        post.setSlogan(user.vm.getSlogan());
        post.setScore(standing[0]);
        post.setCup(standing[2]);
        post.setFire(standing[3]);
    }

    private Reply records(User user, long edgeId, int pageSize) {
        List<Record> page = new ArrayList<>();
        for (Record r : user.records.tailMap(edgeId, false).values()) {
            if (page.size() >= pageSize) break;
            page.add(r);
        }
        return ok(page);
    }

    /** Newest first; after the first page, the posts older than edgeId. */
    private Reply feed(long edgeId) {
        List<PostRecordVm> page = new ArrayList<>();
        for (PostRecordVm post : (edgeId == 0 ? feed : feed.headMap(edgeId, false)).descendingMap().values()) {
            if (page.size() >= FEED_PAGE) break;
            User user = users.get(post.getUserId());
            if (user != null) fillUser(user, post);
            page.add(post);
        }
        return ok(page);
    }

    // -------------------------------------------------------------------------- ranks and levels

    private static List<Record> runs(User user) {
        List<Record> runs = new ArrayList<>();
        for (Record r : user.records.values()) if (r.getType() == 0) runs.add(r);
        return runs;
    }

    /** score (whole km run), level (one per 50 km), cup (runs of 21 km and more), fire (days run in the last 7). */
    private static int[] standing(User user) {
        float metres = 0f;
        int cups = 0;
        Set<Integer> days = new HashSet<>();
        long weekAgo = System.currentTimeMillis() - 7 * 86_400_000L;
        Calendar calendar = Calendar.getInstance();
        for (Record r : runs(user)) {
            metres += r.getDistance();
            if (r.getDistance() >= 21_000f) cups++;
            if (r.getStartTime() >= weekAgo) {
                calendar.setTimeInMillis(r.getStartTime());
                days.add(calendar.get(Calendar.DAY_OF_YEAR));
            }
        }
        int score = (int) (metres / 1000f);
        return new int[]{score, score / 50 + 1, cups, days.size()};
    }

    /**
     * Every user by score, highest first (ties by who joined first), positions from 1, each with
     * its position in the ranking before.
     */
    private List<RankingVm> table() {
        List<User> ordered = new ArrayList<>(users.values());
        ordered.sort(Comparator.comparingInt((User u) -> -standing(u)[0]).thenComparingInt(u -> u.vm.getId()));
        List<RankingVm> rows = new ArrayList<>();
        for (User u : ordered) {
            int[] standing = standing(u);
            RankingVm row = new RankingVm();
            row.setPosition(rows.size() + 1);
            row.setScore(standing[0]);
            row.setLevel(standing[1]);
            row.setCup(standing[2]);
            row.setFire(standing[3]);
            row.setUserId(u.vm.getId());
            row.setNameId(u.vm.getNameId());
            row.setName(u.vm.getName());
            row.setAvatar(u.vm.getAvatar());
            row.setSlogan(u.vm.getSlogan());
            rows.add(row);
        }
        Map<Integer, Integer> positions = new HashMap<>();
        for (RankingVm row : rows) positions.put(row.getUserId(), row.getPosition());
        if (!positions.equals(currentPositions)) {
            previousPositions = currentPositions;
            currentPositions = positions;
        }
        // The first time a user is ranked, the previous position is the current one.
        for (RankingVm row : rows) row.setPreviousPosition(previousPositions.getOrDefault(row.getUserId(), row.getPosition()));
        return rows;
    }

    private Reply ranking(int edgePosition, int pageSize) {
        List<RankingVm> page = new ArrayList<>();
        for (RankingVm row : table()) {
            if (row.getPosition() > edgePosition && page.size() < pageSize) page.add(row);
        }
        return ok(page);
    }

    /** The caller's row with a few rows above it and a page below. */
    private Reply myPosition(User user) {
        List<RankingVm> table = table();
        int mine = 0;
        for (RankingVm row : table) if (row.getUserId() == user.vm.getId()) mine = row.getPosition();
        List<RankingVm> window = new ArrayList<>();
        for (RankingVm row : table) {
            if (row.getPosition() >= mine - WINDOW_ABOVE && row.getPosition() < mine + FEED_PAGE) window.add(row);
        }
        return ok(window);
    }

    private InfoVm info(User user) {
        InfoVm info = new InfoVm();
        Achievement a = info.getAchievement();
        a.setUserId(user.vm.getId());
        float metres = 0f;
        int seconds = 0;
        for (Record r : runs(user)) {
            metres += r.getDistance();
            seconds += r.getTimeTaken();
            a.setAccTimes(a.getAccTimes() + 1);
            if (r.getDistance() > a.getLongestDistance()) {
                a.setLongestDistance(r.getDistance());
                a.setLongestDistanceId(r.getId());
            }
            if (r.getTimeTaken() > a.getLongestTimeTaken()) {
                a.setLongestTimeTaken(r.getTimeTaken());
                a.setLongestTimeTakenId(r.getId());
            }
            int pace = (int) r.getPace();
            if (pace > 0 && (a.getFastestPace() == 0 || pace < a.getFastestPace())) {
                a.setFastestPace(pace);
                a.setFastestPaceId(r.getId());
            }
        }
        a.setAccDistance(metres / 1000f);
        a.setAccTimeTaken(seconds / 3600f);
        int[] standing = standing(user);
        List<RankingVm> table = table();
        for (RankingVm row : table) {
            if (row.getUserId() == user.vm.getId()) info.getRank().setPosition(row.getPosition());
        }
        info.getRank().setScore(standing[0]);
        info.getRank().setMaxPosition(table.size());
        info.setLevel(standing[1]);
        info.setCup(standing[2]);
        info.setFire(standing[3]);
        info.setDistance2Now((standing[1] - 1) * 50f);
        info.setDistance2Next(standing[1] * 50f);
        return info;
    }

    // ------------------------------------------------------------------------------------ reading

    private <T> T read(byte[] body, Class<T> type) {
        return gson.fromJson(new String(body, StandardCharsets.UTF_8), type);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                int from = headersEnd + 4;
                int to = next - 2; // the CRLF before the boundary
                byte[] part = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
