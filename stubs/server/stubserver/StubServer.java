/*
 * Stand-in for the app's HTTP API server, which is not available. It speaks the protocol the app
 * speaks (URL /key/value segments, form posts, the jsonResponse envelope), keeps its state in
 * memory and computes every answer from that state and the request. It starts from the seed data
 * in stubs/server/seed.json and listens on 127.0.0.1 only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    // The picture shown in link previews (the stand-in fetches no pages)
    static final String PREVIEW_PHOTO = "linkpreview";

    static final String[] RANK_ORDER = { "adv", "vtm", "rtm", "stm", "ntm", "ctm" };

    static class User {
        String id, email, password, firstname, lastname, gender, birthday, picURL = "", regId, devId;
        String name() { return firstname + " " + lastname; }
    }

    static class Group {
        String id, name, category, headline, details, phone;
        boolean womenOnly;
    }

    static class Member {
        String id, userId, groupId, status, rights = "", email = "", phone = "", state = "", district = "", mpRegion = "", mlaRegion = "";
    }

    static class Post {
        String id, groupId, userId, text, superTo = "all", superState = "all", photo = "", link = "", videoId = "";
        long created;
        int shares;
        Set<String> likes = new LinkedHashSet<String>();
        Set<String> timeTags = new LinkedHashSet<String>();
    }

    static class Comment {
        String id, postId, userId, text;
        long created;
    }

    static class Message {
        String id, fromId, toId, text;
        long created;
    }

    static class Note {
        String userId, actorId, details, pic = "";
        long created;
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    private final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<Note> notes = new ArrayList<Note>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Set<String> usedTimeTags = new LinkedHashSet<String>();
    private JSONObject seed;
    private int nextId = 100;
    private long lastTime;
    private HttpServer server;

    public StubServer(String seedFile) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        JSONArray a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.id = o.getString("id"); u.email = o.getString("email"); u.password = o.getString("password");
            u.firstname = o.getString("firstname"); u.lastname = o.getString("lastname");
            u.gender = o.getString("gender"); u.birthday = o.getString("birthday");
            users.put(u.id, u);
        }
        a = seed.getJSONArray("groups");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Group g = new Group();
            g.id = o.getString("id"); g.name = o.getString("name"); g.category = o.getString("category");
            g.headline = o.getString("headline"); g.details = o.getString("details");
            g.phone = o.optString("phone", "required"); g.womenOnly = o.optBoolean("womenOnly");
            groups.put(g.id, g);
        }
        a = seed.getJSONArray("memberships");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Member m = new Member();
            m.id = o.getString("id"); m.userId = o.getString("userId"); m.groupId = o.getString("groupId");
            m.status = o.getString("status"); m.rights = o.optString("rights"); m.email = users.get(m.userId).email;
            m.phone = o.optString("phone"); m.state = o.optString("state"); m.district = o.optString("district");
            members.put(m.id, m);
        }
        photos.put(PREVIEW_PHOTO, Base64.getMimeDecoder().decode(seed.getString("previewImage")));
        List<Post> seeded = new ArrayList<Post>();
        a = seed.getJSONArray("posts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            seeded.add(addPost(o.getString("groupId"), o.getString("userId"), o.getString("text"), "all", o.getString("superState"), ""));
        }
        a = seed.getJSONArray("comments");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Comment c = new Comment();
            c.id = newId(); c.postId = seeded.get(o.getInt("post")).id; c.userId = o.getString("userId");
            c.text = o.getString("text"); c.created = tick();
            comments.put(c.id, c);
        }
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 1 ? args[1] : "stubs/server/seed.json");
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server on 127.0.0.1:" + port);
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/cdn/show/id/")) {
                body = photos.get(path.substring("/cdn/show/id/".length()));
                if (body == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                type = "image/jpeg";
            } else {
                Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
                JSONObject res;
                synchronized (this) {
                    res = dispatch(path, form);
                }
                body = new JSONObject().put("jsonResponse", res).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // /key/value segments; empty values are kept, /local/ and /state/ are form-encoded
    static Map<String, String> parseSegments(String rest) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String[] parts = rest.split("/", -1);
        for (int i = 1; i + 1 < parts.length; i += 2) {
            String v = parts[i + 1];
            p.put(parts[i], parts[i].equals("local") || parts[i].equals("state") ? URLDecoder.decode(v, "UTF-8") : v);
        }
        return p;
    }

    // ------------------------------------------------------------------ commands

    private JSONObject dispatch(String path, Map<String, String> form) throws Exception {
        String[] prefixes = { "/om/auth/m/sgu", "/om/s_signup", "/om/resetPassword/m/sgu", "/om/s_vdata/m/sgu",
                "/om/s_groups/m/sgu", "/om/s_group/m/sgu", "/om/regdev", "/om/logout", "/om/profile",
                "/om/s_join/m/sgu", "/om/s_wallLatest/m/sgu", "/om/s_wall/m/sgu", "/om/s_members/m/sgu",
                "/om/s_membersApprove/m/sgu", "/om/s_memberStatus/m/sgu", "/om/s_member/m/sgu", "/om/s_like/m/sgu",
                "/om/s_comment/m/sgu", "/graphObject/post/m/sgu", "/om/s_statusEdit/m/sgu", "/om/s_statusLikes/m/sgu",
                "/om/s_statusShare", "/om/s_status/m/sgu", "/om/delete/m/sgu", "/om/s_messages/m/sgu",
                "/om/s_newMessage/m/sgu", "/om/s_notificationsCount/m/sgu", "/om/s_notifications/m/sgu" };
        String cmd = null;
        for (String prefix : prefixes) {
            if (path.equals(prefix) || path.startsWith(prefix + "/")) {
                cmd = prefix;
                break;
            }
        }
        if (cmd == null) {
            return result("0").put("message", "Unknown command");
        }
        Map<String, String> p = parseSegments(path.substring(cmd.length()));
        User me = tokens.containsKey(p.get("token")) ? users.get(tokens.get(p.get("token"))) : null;
        if (cmd.equals("/om/auth/m/sgu")) {
            return login(form);
        } else if (cmd.equals("/om/logout")) {
            tokens.remove(p.get("token"));
            if (me != null && p.containsKey("rid") && p.get("rid").equals(me.regId)) me.regId = null;
            return result("1");
        }
        if (me == null && !blank(p.get("token"))) {
            return result("0").put("message", "Please log in again").put("trigger", "logout");
        }
        switch (cmd) {
            case "/om/s_signup": return signUp(form);
            case "/om/resetPassword/m/sgu": return resetPassword(p.get("email"));
            case "/om/s_vdata/m/sgu": return result("1").put("zones", seed.getJSONObject("zones"));
            case "/om/s_groups/m/sgu": return groupsList(me);
            case "/om/s_group/m/sgu": return groupDetail(me, p);
        }
        if (me == null) {
            return result("0").put("message", "Please log in again").put("trigger", "logout");
        }
        switch (cmd) {
            case "/om/regdev": me.regId = p.get("rid"); me.devId = p.get("devid"); return result("1");
            case "/om/profile": return profile(me, form);
            case "/om/s_join/m/sgu": return join(me, form);
            case "/om/s_wall/m/sgu": return wall(me, p, form);
            case "/om/s_wallLatest/m/sgu": return wallLatest(me, p);
            case "/om/s_members/m/sgu": return membersList(me, p, form);
            case "/om/s_membersApprove/m/sgu": return approve(me, form);
            case "/om/s_memberStatus/m/sgu": return memberStatus(me, p);
            case "/om/s_member/m/sgu": return memberDetail(me, p);
            case "/om/s_like/m/sgu": return like(me, p);
            case "/om/s_comment/m/sgu": return comment(me, form);
            case "/graphObject/post/m/sgu": return post(me, p, form);
            case "/om/s_statusEdit/m/sgu": return editPost(me, form);
            case "/om/s_statusLikes/m/sgu": return likes(me, p);
            case "/om/s_statusShare": return share(p);
            case "/om/s_status/m/sgu": return statusDetail(me, p);
            case "/om/delete/m/sgu": return delete(me, p);
            case "/om/s_messages/m/sgu": return messagesList(me, p);
            case "/om/s_newMessage/m/sgu": return newMessage(me, form);
            case "/om/s_notificationsCount/m/sgu": return counts(me, p);
            default: return notifications(me, p);
        }
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        User u = userByEmail(form.get("email"));
        if (u == null || !u.password.equals(decode(form.get("password")))) {
            return result("0").put("message", "Wrong e-mail or password");
        }
        return session(u);
    }

    private JSONObject session(User u) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        JSONObject res = result("1").put("token", token).put("userId", u.id).put("name", u.name())
                .put("gender", u.gender).put("zonesVersion", seed.getJSONObject("zones").getString("version"))
                .put("versionData", new JSONObject().put("states", seed.getJSONArray("states")).put("roles", seed.getJSONArray("roles")))
                .put("guide", seed.getJSONObject("guide"));
        res.put("groups", new JSONObject().put("groups", groupRows(u)));
        return res;
    }

    private JSONObject signUp(Map<String, String> form) throws JSONException {
        String email = form.get("email") == null ? "" : form.get("email").trim();
        if (userByEmail(email) != null) {
            return result("0").put("message", "This e-mail is already registered");
        }
        String password = decode(form.get("password"));
        if (email.length() < 6 || password.length() < 6 || blank(form.get("firstName"))) {
            return result("0").put("message", "E-mail, first name and a password of 6 characters are needed");
        }
        User u = new User();
        u.id = newId(); u.email = email; u.password = password;
        u.firstname = form.get("firstName"); u.lastname = form.containsKey("lastName") ? form.get("lastName") : "";
        u.gender = form.containsKey("gender") ? form.get("gender") : ""; u.birthday = form.containsKey("birthday") ? form.get("birthday") : "";
        users.put(u.id, u);
        return session(u).put("passwordChanged", "true");
    }

    private JSONObject resetPassword(String email) throws JSONException {
        User u = userByEmail(email);
        if (u == null) {
            return result("0").put("message", "No account uses this e-mail");
        }
        u.password = UUID.randomUUID().toString().substring(0, 8);
        return result("1").put("title", "Password Reset").put("message", "A new password has been sent to " + u.email);
    }

    private JSONObject groupsList(User me) throws JSONException {
        JSONObject res = result("1").put("groups", groupRows(me)).put("guide", seed.getJSONObject("guide"));
        if (me != null) {
            res.put("profile", userProfile(me));
        }
        return res;
    }

    private JSONObject groupDetail(User me, Map<String, String> p) throws JSONException {
        Group g = groups.get(p.get("id"));
        if (g == null) {
            return result("0").put("message", "No such community");
        }
        JSONObject res = result("1");
        if ("1".equals(p.get("rejoin"))) {
            Member m = me == null ? null : membership(me.id, g.id);
            if (m == null || !m.status.equals("Left")) {
                return result("info").put("message", "Only a member who left can rejoin");
            }
            m.status = "Pending";
            res.put("action", "rejoin");
        }
        return res.put("group", groupRow(g, me).put("members", activeCount(g)).put("details", g.details)
                .put("womenOnly", g.womenOnly).put("phone", g.phone).put("pending", pendingFor(me, g)));
    }

    private JSONObject profile(User me, Map<String, String> form) throws JSONException {
        String type = String.valueOf(form.get("type"));
        if (type.equals("updatePassword")) {
            if (!me.password.equals(decode(form.get("oldPassword")))) {
                return result("0").put("message", "The old password is wrong");
            }
            String np = decode(form.get("newPassword"));
            if (np.length() < 6) {
                return result("0").put("message", "The new password is too short");
            }
            me.password = np;
            return result("1");
        } else if (type.equals("updatePhoto")) {
            String id = "p" + UUID.randomUUID().toString().replace("-", "");
            photos.put(id, Base64.getMimeDecoder().decode(form.get("image")));
            me.picURL = "/cdn/show/id/" + id;
            return result("1").put("picURL", me.picURL);
        } else if (type.equals("updateProfile")) {
            if (blank(form.get("firstname"))) {
                return result("0").put("message", "First name is needed");
            }
            me.firstname = form.get("firstname");
            me.lastname = String.valueOf(form.get("lastname"));
            me.gender = String.valueOf(form.get("gender"));
            me.birthday = String.valueOf(form.get("birthday"));
            return result("1").put("profile", userProfile(me));
        } else if (!form.containsKey("type")) {
            return result("1").put("profile", userProfile(me));
        }
        return result("0").put("message", "Unknown profile request");
    }

    private JSONObject join(User me, Map<String, String> form) throws JSONException {
        Group g = groups.get(form.get("gid"));
        if (g == null) {
            return result("0").put("message", "No such community");
        }
        if (g.womenOnly && !me.gender.equalsIgnoreCase("female")) {
            return result("info").put("message", "This community is for women only");
        }
        String mobile = String.valueOf(form.get("mobile"));
        if (g.phone.equals("required") && mobile.length() < 10) {
            return result("info").put("message", "A mobile number is required");
        }
        Member m = membership(me.id, g.id);
        if (m != null && !m.status.equals("Left")) {
            return result("info").put("message", "You have already asked to join");
        }
        if (m == null) {
            m = new Member();
            m.id = newId(); m.userId = me.id; m.groupId = g.id;
            members.put(m.id, m);
        }
        m.status = "Pending"; m.email = form.get("email"); m.phone = mobile.equals("0") ? "" : mobile;
        m.state = String.valueOf(form.get("state")); m.district = String.valueOf(form.get("large"));
        m.mpRegion = String.valueOf(form.get("medium")); m.mlaRegion = String.valueOf(form.get("small"));
        return result("1").put("group", groupRow(g, me));
    }

    private Group activeGroup(User me, Map<String, String> p) {
        Group g = groups.get(p.get("id"));
        if (g == null) {
            // An empty id: the first community of the user
            for (Member m : members.values()) {
                if (m.userId.equals(me.id) && m.status.equals("Active")) return groups.get(m.groupId);
            }
            g = groups.values().iterator().next();
        }
        return g;
    }

    private List<Post> feed(Group g, Map<String, String> p, String find) {
        List<Post> list = new ArrayList<Post>();
        for (Post post : posts.values()) {
            Member author = membership(post.userId, post.groupId);
            if (!post.groupId.equals(g.id)
                    || ("1".equals(p.get("videos")) && post.videoId.isEmpty())
                    || (p.containsKey("rank") && (author == null || !code(author.rights).equals(p.get("rank"))))
                    || (p.containsKey("local") && !post.superState.equals(p.get("local")))
                    || (find != null && !post.text.toLowerCase(Locale.ROOT).contains(find.toLowerCase(Locale.ROOT)))) {
                continue;
            }
            list.add(0, post);
        }
        return list;
    }

    private JSONObject wall(User me, Map<String, String> p, Map<String, String> form) throws JSONException {
        Group g = activeGroup(me, p);
        List<Post> list = feed(g, p, form.get("find"));
        JSONObject res = result("1");
        long anchor = Long.MAX_VALUE;
        if (p.containsKey("dateCreated")) {
            anchor = Long.parseLong(p.get("dateCreated"));
        } else {
            res.put("time", String.valueOf(tick())).put("aacv", seed.getString("appVersion"));
            if (!seed.getJSONObject("guide").getString("guideId").equals(p.get("guideId"))) {
                res.put("guide", seed.getJSONObject("guide"));
            }
        }
        JSONArray data = new JSONArray();
        int offset = Integer.parseInt(p.get("offset")), limit = Integer.parseInt(p.get("limit"));
        int skipped = 0;
        for (Post post : list) {
            if (post.created > anchor) continue;
            if (skipped++ < offset) continue;
            if (data.length() == limit) break;
            data.put(postRow(post, me));
        }
        Member mine = membership(me.id, g.id);
        // Each page carries the headline: the app hides the ticker on a page without one
        return res.put("updates", new JSONObject().put("data", data)).put("sginfo", sgInfo(g, me)).put("ticker", g.headline)
                .put("profile", mine == null ? new JSONObject().put("status", "") : memberRow(mine));
    }

    private JSONObject wallLatest(User me, Map<String, String> p) throws JSONException {
        long since = Long.parseLong(p.get("dateCreated"));
        int count = 0;
        for (Post post : feed(activeGroup(me, p), p, null)) {
            if (post.created > since) count++;
        }
        return result("1").put("action", "newupdates").put("count", String.valueOf(count));
    }

    private JSONObject membersList(User me, Map<String, String> p, Map<String, String> form) throws JSONException {
        Group g = activeGroup(me, p);
        Member mine = membership(me.id, g.id);
        String name = form.get("name");
        JSONArray list = new JSONArray();
        int offset = Integer.parseInt(p.get("offset")), limit = Integer.parseInt(p.get("limit")), skipped = 0;
        for (Member m : members.values()) {
            if (!m.groupId.equals(g.id) || !m.status.equals(p.get("status"))
                    || ("1".equals(p.get("team")) && (mine == null || !outranks(mine, m)))
                    || (p.containsKey("rank") && !code(m.rights).equals(p.get("rank")))
                    || (p.containsKey("state") && !m.state.equals(p.get("state")))
                    || (name != null && !users.get(m.userId).name().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))) {
                continue;
            }
            if (skipped++ < offset) continue;
            if (list.length() == limit) break;
            list.put(memberRow(m));
        }
        return result("1").put("members", list).put("sginfo", sgInfo(g, me));
    }

    private JSONObject approve(User me, Map<String, String> form) throws JSONException {
        int done = 0;
        for (String id : String.valueOf(form.get("gupIds")).split(",")) {
            Member m = members.get(id);
            if (m != null && m.status.equals("Pending") && canManage(me, m)) {
                m.status = "Active";
                note(m.userId, me.id, "<b>" + me.name() + "</b> approved your membership of <b>" + groups.get(m.groupId).name + "</b>");
                done++;
            }
        }
        return done > 0 ? result("1") : result("info").put("message", "Nothing to approve");
    }

    private JSONObject memberStatus(User me, Map<String, String> p) throws JSONException {
        Member m = members.get(p.get("id"));
        if (m == null || !canManage(me, m)) {
            return result("info").put("message", "You may not manage this member");
        }
        String status = p.get("status");
        if (status.equals("Active") && p.containsKey("rights")) {
            String rank = rankName(p.get("rights"));
            if (rankLevel(rank) >= rankLevel(membership(me.id, m.groupId).rights)) {
                return result("info").put("message", "That rank is not below yours");
            }
            m.rights = rank;
        }
        if (m.status.equals("Pending") && status.equals("Active")) {
            note(m.userId, me.id, "<b>" + me.name() + "</b> approved your membership of <b>" + groups.get(m.groupId).name + "</b>");
        }
        m.status = status;
        return result("1").put("profile", memberRow(m));
    }

    private JSONObject memberDetail(User me, Map<String, String> p) throws JSONException {
        Member m;
        List<Post> list = new ArrayList<Post>();
        if (p.containsKey("owner")) {
            m = members.get(p.get("owner"));
        } else {
            m = membership(p.get("uid"), p.containsKey("sgid") ? p.get("sgid") : "");
            if (m == null) {
                for (Member each : members.values()) {
                    if (each.userId.equals(p.get("uid"))) { m = each; break; }
                }
            }
        }
        if (m == null) {
            return result("info").put("message", "This member was not found");
        }
        // The rank filter keeps the posts addressed to that member type
        String rank = p.containsKey("rank") ? p.get("rank") : "all";
        for (Post post : posts.values()) {
            boolean wall = "1".equals(p.get("wallposts"));
            if (post.userId.equals(m.userId) && (wall || post.groupId.equals(m.groupId))
                    && (rank.equals("all") || post.superTo.equals(rank))) list.add(0, post);
        }
        JSONArray data = new JSONArray();
        int offset = Integer.parseInt(p.get("offset")), limit = Integer.parseInt(p.get("limit"));
        for (int i = offset; i < list.size() && data.length() < limit; i++) {
            data.put(postRow(list.get(i), me));
        }
        String manage = m.userId.equals(me.id) ? "update" : canManage(me, m) ? "manage" : "";
        return result("1").put("member", memberRow(m).put("manage", manage))
                .put("updates", new JSONObject().put("data", data)).put("time", String.valueOf(tick()));
    }

    private JSONObject like(User me, Map<String, String> p) throws JSONException {
        Post post = posts.get(p.get("id"));
        if (post == null) {
            return result("0").put("message", "This update was deleted");
        }
        boolean liked = post.likes.remove(me.id);
        if (!liked) {
            post.likes.add(me.id);
            if (!post.userId.equals(me.id)) {
                note(post.userId, me.id, "<b>" + me.name() + "</b> likes your update: " + excerpt(post.text));
            }
        }
        return result("1").put("action", "like").put("pos", p.get("pos")).put("status", liked ? "Like" : "Unlike");
    }

    private JSONObject comment(User me, Map<String, String> form) throws JSONException {
        Post post = posts.get(form.get("id"));
        String text = String.valueOf(form.get("comment")).trim();
        if (post == null || text.isEmpty()) {
            return result("0");
        }
        if (usedTimeTags.add(me.id + "c" + form.get("timeTag"))) {
            Comment c = new Comment();
            c.id = newId(); c.postId = post.id; c.userId = me.id; c.text = text; c.created = tick();
            comments.put(c.id, c);
            if (!post.userId.equals(me.id)) {
                note(post.userId, me.id, "<b>" + me.name() + "</b> commented on your update: " + excerpt(text));
            }
        }
        return result("1");
    }

    private JSONObject post(User me, Map<String, String> p, Map<String, String> form) throws JSONException {
        Group g = activeGroup(me, p);
        Member mine = membership(me.id, g.id);
        if (mine == null || !mine.status.equals("Active")) {
            return result("info").put("message", "Only active members can post");
        }
        String text = String.valueOf(form.get("StatusStreamForm[status]")).trim();
        String image = form.get("image");
        if (text.isEmpty() && image == null) {
            return result("0");
        }
        if (usedTimeTags.add(me.id + "p" + form.get("timeTag"))) {
            String photo = "";
            if (image != null) {
                photo = "p" + UUID.randomUUID().toString().replace("-", "");
                photos.put(photo, Base64.getMimeDecoder().decode(image));
            }
            String superTo = form.containsKey("StatusStreamForm[superTo]") ? form.get("StatusStreamForm[superTo]") : "all";
            String superState = form.containsKey("StatusStreamForm[superState]") ? form.get("StatusStreamForm[superState]") : "all";
            addPost(g.id, me.id, text, superTo, superState, photo);
        }
        return result("1");
    }

    private Post addPost(String groupId, String userId, String text, String superTo, String superState, String photo) {
        Post post = new Post();
        post.id = newId(); post.groupId = groupId; post.userId = userId; post.text = text;
        post.superTo = superTo; post.superState = superState; post.photo = photo; post.created = tick();
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("https?://\\S+").matcher(text);
        if (link.find()) {
            post.link = link.group();
            java.util.regex.Matcher video = java.util.regex.Pattern.compile("(?:youtube\\.com/watch\\?v=|youtu\\.be/)([\\w-]{6,})").matcher(post.link);
            if (video.find()) post.videoId = video.group(1);
        }
        posts.put(post.id, post);
        return post;
    }

    private JSONObject editPost(User me, Map<String, String> form) throws JSONException {
        Post post = posts.get(form.get("id"));
        String text = String.valueOf(form.get("status")).trim();
        if (post == null || !post.userId.equals(me.id) || text.length() < 2) {
            return result("0");
        }
        post.text = text;
        return result("1");
    }

    private JSONObject likes(User me, Map<String, String> p) throws JSONException {
        Post post = posts.get(p.get("id"));
        JSONArray list = new JSONArray();
        if (post != null) {
            List<String> likers = new ArrayList<String>(post.likes);
            int offset = Integer.parseInt(p.get("offset")), limit = Integer.parseInt(p.get("limit"));
            for (int i = offset; i < likers.size() && list.length() < limit; i++) {
                User u = users.get(likers.get(i));
                Member m = membership(u.id, post.groupId);
                JSONObject row = m != null ? memberRow(m).put("type", "gup")
                        : new JSONObject().put("type", "profile").put("id", u.id).put("name", u.name()).put("avatar_photo", u.picURL);
                list.put(row);
            }
        }
        return result("1").put("likesList", list);
    }

    private JSONObject share(Map<String, String> p) throws JSONException {
        Post post = posts.get(p.get("id"));
        if (post == null) return result("0");
        post.shares++;
        return result("1").put("shares", String.valueOf(post.shares));
    }

    private JSONObject statusDetail(User me, Map<String, String> p) throws JSONException {
        Post post = posts.get(p.get("id"));
        if (post == null) {
            return result("info").put("message", "This update was deleted");
        }
        JSONArray list = new JSONArray();
        int offset = Integer.parseInt(p.get("offset")), limit = Integer.parseInt(p.get("limit")), skipped = 0;
        for (Comment c : comments.values()) {
            if (!c.postId.equals(post.id) || skipped++ < offset) continue;
            if (list.length() == limit) break;
            User u = users.get(c.userId);
            list.put(new JSONObject().put("id", c.id).put("dateCreated", date(c.created)).put("actorImage", u.picURL)
                    .put("admin", c.userId.equals(me.id) || isAdmin(me, post))
                    .put("message", new JSONObject().put("status", c.text).put("actorName", u.name()).put("actor", u.id)));
        }
        Member author = membership(post.userId, post.groupId);
        return result("1").put("status", postRow(post, me)).put("comments", list)
                .put("gupId", author == null ? "" : author.id).put("profile", author == null ? new JSONObject() : memberRow(author));
    }

    private JSONObject delete(User me, Map<String, String> p) throws JSONException {
        if ("comment".equals(p.get("node"))) {
            Comment c = comments.get(p.get("id"));
            if (c == null || !(c.userId.equals(me.id) || isAdmin(me, posts.get(c.postId)))) {
                return result("0");
            }
            comments.remove(c.id);
            return result("1").put("action", "delete").put("pos", Integer.parseInt(p.get("pos")));
        }
        Post post = posts.get(p.get("id"));
        if (post == null || !isAdmin(me, post)) {
            return result("0");
        }
        posts.remove(post.id);
        comments.values().removeIf(c -> c.postId.equals(post.id));
        return result("1");
    }

    private JSONObject messagesList(User me, Map<String, String> p) throws JSONException {
        List<Message> list = new ArrayList<Message>();
        Set<String> peers = new LinkedHashSet<String>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (!m.fromId.equals(me.id) && !m.toId.equals(me.id)) continue;
            String peer = m.fromId.equals(me.id) ? m.toId : m.fromId;
            // A conversation with one member, or the latest message of each conversation
            if (p.containsKey("friend") ? peer.equals(p.get("friend")) : peers.add(peer)) list.add(m);
        }
        JSONArray data = new JSONArray();
        int offset = Integer.parseInt(p.get("offset")), limit = Integer.parseInt(p.get("limit"));
        for (int i = offset; i < list.size() && data.length() < limit; i++) {
            data.put(messageRow(list.get(i), me));
        }
        return result("1").put("messages", data).put("time", String.valueOf(tick()));
    }

    private JSONObject newMessage(User me, Map<String, String> form) throws JSONException {
        User to = users.get(form.get("toId"));
        String text = String.valueOf(form.get("message")).trim();
        if (to == null || text.isEmpty()) {
            return result("0").put("message", "Message could not be sent");
        }
        Message m = new Message();
        m.id = newId(); m.fromId = me.id; m.toId = to.id; m.text = text; m.created = tick();
        if (usedTimeTags.add(me.id + "m" + form.get("timeTag"))) {
            messages.add(m);
        }
        return result("1").put("message", messageRow(m, me));
    }

    private JSONObject counts(User me, Map<String, String> p) throws JSONException {
        long vsync = parse(p.get("vsync")), msync = parse(p.get("msync")), nsync = parse(p.get("nsync"));
        int videos = 0, mesgs = 0, nts = 0;
        for (Post post : posts.values()) {
            Member m = membership(me.id, post.groupId);
            if (!post.videoId.isEmpty() && post.created > vsync && m != null && m.status.equals("Active")) videos++;
        }
        for (Message m : messages) if (m.toId.equals(me.id) && m.created > msync) mesgs++;
        for (Note n : notes) if (n.userId.equals(me.id) && n.created > nsync) nts++;
        return result("1").put("videos", String.valueOf(videos)).put("messages", String.valueOf(mesgs))
                .put("notifications", String.valueOf(nts));
    }

    private JSONObject notifications(User me, Map<String, String> p) throws JSONException {
        List<Note> list = new ArrayList<Note>();
        for (Note n : notes) if (n.userId.equals(me.id)) list.add(0, n);
        for (Message m : messages) {
            if (m.toId.equals(me.id)) {
                Note n = new Note();
                n.userId = me.id; n.actorId = m.fromId; n.created = m.created;
                n.details = "<b>" + users.get(m.fromId).name() + "</b> sent you a message: " + excerpt(m.text);
                int at = 0;
                while (at < list.size() && list.get(at).created > n.created) at++;
                list.add(at, n);
            }
        }
        JSONArray data = new JSONArray();
        int offset = Integer.parseInt(p.get("offset")), limit = Integer.parseInt(p.get("limit"));
        for (int i = offset; i < list.size() && data.length() < limit; i++) {
            Note n = list.get(i);
            data.put(new JSONObject().put("details", n.details).put("date", date(n.created))
                    .put("actorPic", users.get(n.actorId).picURL).put("notificationPic", n.pic));
        }
        return result("1").put("notifications", data).put("time", String.valueOf(tick()));
    }

    // ------------------------------------------------------------------ rows

    private JSONArray groupRows(User me) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Group g : groups.values()) rows.put(groupRow(g, me));
        return rows;
    }

    private JSONObject groupRow(Group g, User me) throws JSONException {
        Member m = me == null ? null : membership(me.id, g.id);
        return new JSONObject().put("id", g.id).put("name", g.name).put("category", g.category)
                .put("headline", g.headline).put("picURL", "").put("status", m == null ? "Join" : m.status);
    }

    private JSONObject sgInfo(Group g, User me) throws JSONException {
        return new JSONObject().put("id", g.id).put("name", g.name).put("category", g.category)
                .put("members", activeCount(g)).put("pending", pendingFor(me, g)).put("picURL", "");
    }

    private JSONObject userProfile(User u) throws JSONException {
        return new JSONObject().put("firstname", u.firstname).put("lastname", u.lastname)
                .put("gender", u.gender).put("birthday", u.birthday).put("email", u.email);
    }

    private JSONObject memberRow(Member m) throws JSONException {
        User u = users.get(m.userId);
        JSONObject row = new JSONObject().put("id", m.id).put("owner", u.id).put("name", u.name())
                .put("headline", m.rights).put("location", (m.district + " " + m.state).trim()).put("status", m.status)
                .put("picURL", u.picURL).put("photoURL", u.picURL).put("email", m.email).put("rights", m.rights)
                .put("basicInfo", u.gender + (u.birthday.isEmpty() ? "" : ", born " + u.birthday));
        if (!m.phone.isEmpty()) row.put("phone", m.phone);
        return row;
    }

    private JSONObject postRow(Post post, User me) throws JSONException {
        User author = users.get(post.userId);
        int count = 0;
        for (Comment c : comments.values()) if (c.postId.equals(post.id)) count++;
        JSONObject message = new JSONObject().put("status", post.text).put("post", post.text)
                .put("actorName", author.name()).put("actor", author.id).put("photos", post.link.isEmpty() ? post.photo : "");
        if (!post.link.isEmpty()) {
            message.put("link", post.link).put("title", post.link).put("description", post.text)
                    .put("imageLocal", post.photo.isEmpty() ? PREVIEW_PHOTO : post.photo);
            if (!post.videoId.isEmpty()) message.put("video_id", post.videoId);
        }
        return new JSONObject().put("id", post.id).put("message", message).put("likes", String.valueOf(post.likes.size()))
                .put("comments", String.valueOf(count)).put("shares", String.valueOf(post.shares))
                .put("dateCreated", date(post.created)).put("region", post.superState).put("actorImage", author.picURL)
                .put("btnLike", post.likes.contains(me.id) ? "Unlike" : "Like")
                .put("edit", post.userId.equals(me.id)).put("admin", isAdmin(me, post));
    }

    private JSONObject messageRow(Message m, User me) throws JSONException {
        User from = users.get(m.fromId), to = users.get(m.toId);
        return new JSONObject().put("id", m.id).put("showFrom", m.fromId.equals(me.id) ? "0" : "1")
                .put("fromId", from.id).put("fromName", from.name()).put("fromPicURL", from.picURL)
                .put("toId", to.id).put("toName", to.name()).put("toPicURL", to.picURL)
                .put("date", date(m.created)).put("message", m.text);
    }

    // ------------------------------------------------------------------ rules

    private Member membership(String userId, String groupId) {
        for (Member m : members.values()) {
            if (m.userId.equals(userId) && m.groupId.equals(groupId)) return m;
        }
        return null;
    }

    static int rankLevel(String rankName) {
        String c = null;
        for (String[] r : RANK_NAMES) if (r[0].equals(rankName)) c = r[1];
        for (int i = 0; i < RANK_ORDER.length; i++) if (RANK_ORDER[i].equals(c)) return i;
        return -1;
    }

    static final String[][] RANK_NAMES = { { "Core Team Member", "ctm" }, { "National Team Member", "ntm" },
            { "State Team Member", "stm" }, { "Regional Team Member", "rtm" }, { "VIP Member", "vtm" },
            { "Adviser / Well-wisher", "adv" } };

    static String code(String rankName) {
        for (String[] r : RANK_NAMES) if (r[0].equals(rankName)) return r[1];
        return "";
    }

    static String rankName(String code) {
        for (String[] r : RANK_NAMES) if (r[1].equals(code)) return r[0];
        return "";
    }

    // A member of a team rank (Regional and up) manages the active members ranked below
    private boolean outranks(Member manager, Member m) {
        return manager.status.equals("Active") && rankLevel(manager.rights) >= rankLevel("Regional Team Member")
                && rankLevel(manager.rights) > rankLevel(m.rights) && !manager.id.equals(m.id);
    }

    private boolean canManage(User me, Member m) {
        Member mine = membership(me.id, m.groupId);
        return mine != null && outranks(mine, m);
    }

    private boolean isAdmin(User me, Post post) {
        Member mine = membership(me.id, post.groupId);
        return post.userId.equals(me.id) || (mine != null && mine.status.equals("Active")
                && rankLevel(mine.rights) >= rankLevel("State Team Member"));
    }

    private String activeCount(Group g) {
        int n = 0;
        for (Member m : members.values()) if (m.groupId.equals(g.id) && m.status.equals("Active")) n++;
        return String.valueOf(n);
    }

    // Pending requests are shown to those who may approve them
    private String pendingFor(User me, Group g) {
        Member mine = me == null ? null : membership(me.id, g.id);
        int n = 0;
        for (Member m : members.values()) {
            if (m.groupId.equals(g.id) && m.status.equals("Pending") && mine != null && outranks(mine, m)) n++;
        }
        return String.valueOf(n);
    }

    private void note(String userId, String actorId, String details) {
        Note n = new Note();
        n.userId = userId; n.actorId = actorId; n.details = details; n.created = tick();
        notes.add(n);
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static JSONObject result(String result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    // Passwords come Base64 encoded, with or without a line break
    private static String decode(String b64) {
        try {
            return b64 == null ? "" : new String(Base64.getMimeDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String excerpt(String text) {
        return text.length() > 60 ? text.substring(0, 60) + "..." : text;
    }

    private static String date(long time) {
        return new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.ENGLISH).format(new Date(time));
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    // Milliseconds, strictly rising, so that "newer than" holds for items made back to back
    private long tick() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }
}
