/*
 * Stub server. It stands in for the app's web API (Const.API_BASE_URL with the paths of
 * GetDataService, and Const.INSERT_UPDATE_URL) and for the SMS gateway (Const.OTP_VERIFICATION_URL),
 * neither of which can be reached here. It listens on 127.0.0.1 and keeps its data in an SQLite file
 * (sqlite-jdbc); the posts' images are served from a folder.
 *
 * Start: StubServer [port] [data folder] [seed.sql]. The data folder holds stub.db and images/; the
 * seed file's statements, each ending with ';' at the end of a line, run once at start.
 */
package stubserver;

import com.google.gson.Gson;

import org.sqlite.SQLiteDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class StubServer {

    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS tbluser (ID INTEGER PRIMARY KEY AUTOINCREMENT, UserName TEXT NOT NULL,"
                    + " ContactNo TEXT NOT NULL UNIQUE, mailid TEXT NOT NULL DEFAULT '', password TEXT NOT NULL,"
                    + " UserTypeID INTEGER NOT NULL DEFAULT 1, NotificationToken TEXT)",
            "CREATE TABLE IF NOT EXISTS posts (PostID INTEGER PRIMARY KEY AUTOINCREMENT, PostDate TEXT NOT NULL,"
                    + " Remarks TEXT NOT NULL DEFAULT '', OriginalFileName TEXT NOT NULL DEFAULT '',"
                    + " PostType TEXT NOT NULL DEFAULT 'image', CreatedByUserID INTEGER)",
            "CREATE TABLE IF NOT EXISTS likes (PostID INTEGER NOT NULL, UserID INTEGER NOT NULL, PRIMARY KEY (PostID, UserID))",
            "CREATE TABLE IF NOT EXISTS comments (PostCommentID INTEGER PRIMARY KEY AUTOINCREMENT, PostID INTEGER NOT NULL,"
                    + " UserID INTEGER NOT NULL, Comments TEXT NOT NULL, CommentsDate TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS notifications (NotificationID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " NotificationTitle TEXT NOT NULL DEFAULT '', NotificationBody TEXT NOT NULL DEFAULT '',"
                    + " SentDate TEXT NOT NULL, PostID INTEGER NOT NULL, PostType TEXT NOT NULL DEFAULT 'image')"
    };

    /** Every field that the app reads of a post; the user's id fills both placeholders. */
    private static final String POSTS = "SELECT CAST(p.PostID AS TEXT) PostID, p.PostDate, p.Remarks,"
            + " p.OriginalFileName, p.OriginalFileName DisplayFileName, p.PostType, COALESCE(u.UserName, '') UserName,"
            + " COALESCE(CAST(p.CreatedByUserID AS TEXT), '') CreatedByUserID,"
            + " (SELECT COUNT(*) FROM likes l WHERE l.PostID = p.PostID) TotalLikes,"
            + " (SELECT COUNT(*) FROM comments c WHERE c.PostID = p.PostID) TotalComments,"
            + " EXISTS (SELECT 1 FROM likes l WHERE l.PostID = p.PostID AND l.UserID = ?) IsLiked,"
            + " EXISTS (SELECT 1 FROM comments c WHERE c.PostID = p.PostID AND c.UserID = ?) IsCommented"
            + " FROM posts p LEFT JOIN tbluser u ON u.ID = p.CreatedByUserID";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Connection db;
    private final File images;
    private final ServerSocket serverSocket;
    private final Gson gson = new Gson();

    public StubServer(int port, File dataFolder) throws IOException, SQLException {
        images = new File(dataFolder, "images");
        images.mkdirs();
        SQLiteDataSource dataSource = new SQLiteDataSource();
        dataSource.setUrl("jdbc:sqlite:" + new File(dataFolder, "stub.db").getAbsolutePath());
        db = dataSource.getConnection();
        try (Statement statement = db.createStatement()) {
            for (String sql : SCHEMA) {
                statement.execute(sql);
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFolder = new File(args.length > 1 ? args[1] : "stub-data");
        StubServer server = new StubServer(port, dataFolder);
        if (args.length > 2) {
            String seed = new String(Files.readAllBytes(new File(args[2]).toPath()), StandardCharsets.UTF_8);
            for (String sql : seed.split(";[ \t]*(\r?\n|$)")) {
                if (!sql.trim().isEmpty()) {
                    server.execute(sql);
                }
            }
        }
        System.out.println("Stub server on http://127.0.0.1:" + port + "/, data in " + dataFolder.getAbsolutePath());
        server.serve();
    }

    /** Serves in a daemon thread. */
    public void start() {
        Thread thread = new Thread(this::serve, "stub-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops answering; the port is free again. */
    public void close() throws IOException, SQLException {
        serverSocket.close();
        db.close();
    }

    /** Runs one statement with its values as parameters: seed data, or a test's own. */
    public synchronized void execute(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.execute();
        }
    }

    public File getImagesFolder() {
        return images;
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> handle(socket), "stub-request");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("Stub server: " + e);
                }
            }
        }
    }

    /**
     * One request a connection. The request line is read whole: the SMS message may come with its
     * spaces unencoded, and the target runs up to the last " HTTP/".
     */
    private void handle(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            int end = requestLine.lastIndexOf(" HTTP/");
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, end > 0 ? end : requestLine.length());
            byte[] reply;
            String type = "application/json; charset=utf-8";
            String status = "200 OK";
            if (target.startsWith("/images/")) {
                File file = new File(images, target.substring("/images/".length()));
                if (file.getParentFile().equals(images) && file.isFile()) {
                    reply = Files.readAllBytes(file.toPath());
                    type = Objects.requireNonNullElse(Files.probeContentType(file.toPath()), "application/octet-stream");
                } else {
                    reply = new byte[0];
                    status = "404 Not Found";
                }
            } else if (target.startsWith("/sms")) {
                reply = gson.toJson(sendSms(target)).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = gson.toJson(answerApi(target, headers, new String(body, StandardCharsets.UTF_8)))
                        .getBytes(StandardCharsets.UTF_8);
            }
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
        } catch (IOException | RuntimeException e) {
            System.err.println("Stub server: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    /** The SMS gateway: prints the number and the message so that a person can read the OTP. */
    private Map<String, Object> sendSms(String target) {
        Map<String, String> query = new HashMap<>();
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        System.out.println("SMS to " + query.get("contacts") + ": " + query.get("msg"));
        // No SMS leaves the machine: every request answers status success whatever its contacts or
        // msg values, unlike a real SMS gateway, which delivers the text to the number.
        return Collections.singletonMap("status", "success");
    }

    /** The web API: the name after /api/Response/ picks the call; every answer has RESPONSE[0]. */
    private synchronized Map<String, Object> answerApi(String target, Map<String, String> headers, String body) {
        String[] path = target.split("\\?")[0].split("/+");
        String call = path.length > 3 && path[2].equals("Response") ? path[3] : "";
        String userId = headers.getOrDefault("username", "0");
        try {
            switch (call) {
                case "ProcessTicketLogIn":
                    return logIn(headers);
                case "RequestCreateUser":
                    return createUser(headers);
                case "RequestGetDataByQuery":
                    return getDataByQuery(headers.getOrDefault("query", ""));
                case "RequestSaveData":
                    return saveData(gson.fromJson(body, Map.class));
                case "RequestGetPosts":
                    return list("POSTS", withImageUrls(query(POSTS + " ORDER BY p.PostDate, p.PostID", userId, userId), headers));
                case "RequestGetPopularPosts":
                    return list("POSTS", withImageUrls(query(POSTS + " WHERE TotalLikes > 0 ORDER BY TotalLikes DESC, p.PostDate DESC",
                            userId, userId), headers));
                case "RequestGetFavoritePosts":
                    return list("POSTS", withImageUrls(query(POSTS + " WHERE IsLiked ORDER BY p.PostDate, p.PostID",
                            userId, userId), headers));
                case "RequestGetPostDetail":
                    return postDetail(headers, userId);
                case "RequestSaveComment":
                    return saveComment(headers, userId);
                case "RequestSaveLike":
                    return saveLike(headers.get("postid"), userId);
                case "RequestGetNotifications":
                    return list("Notifications", query("SELECT NotificationTitle, NotificationBody, SentDate,"
                            + " CAST(PostID AS TEXT) PostID, PostType FROM notifications ORDER BY SentDate, NotificationID"));
                default:
                    return answer("404", "No such call: " + target);
            }
        } catch (SQLException | RuntimeException e) {
            return answer("500", e.getMessage());
        }
    }

    private Map<String, Object> logIn(Map<String, String> headers) throws SQLException {
        List<Map<String, Object>> users = query("SELECT ID, password FROM tbluser WHERE ContactNo = ?", headers.get("username"));
        if (users.isEmpty() || !users.get(0).get("password").equals(headers.get("password"))) {
            return answer("401", "Invalid mobile number or password");
        }
        Object id = users.get(0).get("ID");
        execute("UPDATE tbluser SET NotificationToken = ? WHERE ID = ?", headers.get("notificationtoken"), id);
        return userInfo(id);
    }

    private Map<String, Object> createUser(Map<String, String> headers) throws SQLException {
        if (!query("SELECT ID FROM tbluser WHERE ContactNo = ?", headers.get("mobile")).isEmpty()) {
            return answer("409", "This mobile number is already registered");
        }
        execute("INSERT INTO tbluser (UserName, ContactNo, mailid, password, UserTypeID, NotificationToken) VALUES (?, ?, ?, ?, ?, ?)",
                headers.get("name"), headers.get("mobile"), headers.getOrDefault("email", ""), headers.get("password"),
                headers.getOrDefault("usertype", "1"), headers.get("notificationtoken"));
        return userInfo(query("SELECT last_insert_rowid() ID").get(0).get("ID"));
    }

    private Map<String, Object> userInfo(Object id) throws SQLException {
        Map<String, Object> root = answer("200", "Success");
        root.put("USERINFO", query("SELECT CAST(ID AS TEXT) UserID, UserName, ContactNo UserContact, mailid Email, UserTypeID"
                + " FROM tbluser WHERE ID = ?", id));
        return root;
    }

    /** Runs the app's own query, as it sends it; only a SELECT. */
    private Map<String, Object> getDataByQuery(String sql) throws SQLException {
        if (!sql.trim().toLowerCase(Locale.ROOT).startsWith("select")) {
            return answer("400", "Only a SELECT query is run");
        }
        return list("Data", query(sql));
    }

    /** InsertOrUpdateTask's JSON: "name^value$name^value", with the separators that it names. */
    private Map<String, Object> saveData(Map<?, ?> json) throws SQLException {
        String table = identifier(json.get("TableName"));
        String primaryColumn = identifier(json.get("PrimaryColumnName"));
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : String.valueOf(json.get("ColumnNameVaues")).split(Pattern.quote(String.valueOf(json.get("ColumnNameSeperator"))))) {
            String[] nameValue = pair.split(Pattern.quote(String.valueOf(json.get("ColumnValueSeperator"))), 2);
            values.put(identifier(nameValue[0]), nameValue.length > 1 ? nameValue[1] : "");
        }
        List<Object> params = new ArrayList<>();
        if ("Update".equalsIgnoreCase(String.valueOf(json.get("InsertOrUpdate")))) {
            StringBuilder set = new StringBuilder();
            Object key = null;
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(primaryColumn)) {
                    key = entry.getValue();
                } else {
                    set.append(set.length() > 0 ? ", " : "").append(entry.getKey()).append(" = ?");
                    params.add(entry.getValue());
                }
            }
            params.add(key);
            try (PreparedStatement statement = prepare("UPDATE " + table + " SET " + set + " WHERE " + primaryColumn + " = ?", params.toArray())) {
                return statement.executeUpdate() > 0 ? answer("200", "Record Updated") : answer("404", "Record not found");
            }
        }
        params.addAll(values.values());
        execute("INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                + String.join(", ", Collections.nCopies(values.size(), "?")) + ")", params.toArray());
        return answer("200", "Record Inserted");
    }

    private Map<String, Object> postDetail(Map<String, String> headers, String userId) throws SQLException {
        String postId = headers.get("postid");
        List<Map<String, Object>> posts = withImageUrls(query(POSTS + " WHERE p.PostID = ?", userId, userId, postId), headers);
        if (posts.isEmpty()) {
            return answer("404", "Post not found");
        }
        Map<String, Object> root = list("POSTS", posts);
        root.put("PostComments", query("SELECT CAST(c.PostCommentID AS TEXT) PostCommentID, c.CommentsDate, c.Comments,"
                + " COALESCE(u.UserName, '') UserName FROM comments c LEFT JOIN tbluser u ON u.ID = c.UserID"
                + " WHERE c.PostID = ? ORDER BY c.PostCommentID", postId));
        return root;
    }

    private Map<String, Object> saveComment(Map<String, String> headers, String userId) throws SQLException {
        String postId = headers.get("postid");
        if (query("SELECT PostID FROM posts WHERE PostID = ?", postId).isEmpty()) {
            return answer("404", "Post not found");
        }
        execute("INSERT INTO comments (PostID, UserID, Comments, CommentsDate) VALUES (?, ?, ?, ?)",
                postId, userId, headers.getOrDefault("comment", ""), LocalDateTime.now().format(DATE));
        return list("PostComments", query("SELECT CAST(PostCommentID AS TEXT) PostCommentID, CommentsDate, Comments,"
                + " CAST((SELECT COUNT(*) FROM comments WHERE PostID = ?) AS TEXT) Count FROM comments"
                + " WHERE PostCommentID = last_insert_rowid()", postId));
    }

    /** Likes the post, or unlikes it when this user likes it already. */
    private Map<String, Object> saveLike(String postId, String userId) throws SQLException {
        if (query("SELECT PostID FROM posts WHERE PostID = ?", postId).isEmpty()) {
            return answer("404", "Post not found");
        }
        if (query("SELECT PostID FROM likes WHERE PostID = ? AND UserID = ?", postId, userId).isEmpty()) {
            execute("INSERT INTO likes (PostID, UserID) VALUES (?, ?)", postId, userId);
        } else {
            execute("DELETE FROM likes WHERE PostID = ? AND UserID = ?", postId, userId);
        }
        return list("PostLike", query("SELECT EXISTS (SELECT 1 FROM likes WHERE PostID = ? AND UserID = ?) IsLiked,"
                + " CAST((SELECT COUNT(*) FROM likes WHERE PostID = ?) AS TEXT) Count", postId, userId, postId));
    }

    /** OriginalFileName holds a file of the images folder; the app gets its URL on this server. */
    private List<Map<String, Object>> withImageUrls(List<Map<String, Object>> posts, Map<String, String> headers) {
        for (Map<String, Object> post : posts) {
            post.put("OriginalFileName", "http://" + headers.get("host") + "/images/" + post.get("OriginalFileName"));
        }
        return posts;
    }

    private static String identifier(Object name) {
        String text = String.valueOf(name);
        if (!text.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Not a name: " + text);
        }
        return text;
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    public synchronized List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), resultSet.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** A list under its name, or code 404 when it is empty. */
    private static Map<String, Object> list(String name, List<Map<String, Object>> rows) {
        if (rows.isEmpty()) {
            return answer("404", "No record found");
        }
        Map<String, Object> root = answer("200", "Success");
        root.put(name, rows);
        return root;
    }

    private static Map<String, Object> answer(String code, String message) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("ResponseCode", code);
        response.put("ResponseMessage", message);
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("RESPONSE", Collections.singletonList(response));
        return root;
    }
}
