/*
 * The chat server part of StubServer (a stand-in for the app's chat backend): HTTP routes under
 * /v2 on the StubServer port (strings re_touchwa_twrchatmodule_*) and socket.io (netty-socketio,
 * engine.io 3 as socket.io-client 0.6.0 speaks it) on its own port. State lives in memory.
 *
 *  POST /v2/mobile_users {"app_id", "user_id" (social id), "user_type" ("fb", else LinkedIn),
 *       "name", "surname", "username", "linkedin_profile_url", "linkedin_image_url", ...}
 *       -> {"user": USER, "chat_endpoint": "http://127.0.0.1:<socket.io port>"}; the same social id
 *       again gives the same user.
 *  GET  /v2/apps/{app_id}/users?user_id=N   -> {"users": [USER...]}: the app's users (the caller
 *       too), by name
 *  GET  /v2/users/{id}/channels             -> {"channels": [{"id", "name": app_id + channel}]}:
 *       the channels the user joined
 *  POST /v2/channels/{channel}/join  {"user_id"} -> {"channel": {"id", "name"}}; a new name makes
 *       a channel
 *  POST /v2/channels/{channel}/leave {"user_id"} -> {"channel": {"id", "name"}}
 *  GET  /v2/channels/{channel}/messages?page=P   -> {"messages": [MESSAGE...]}: page 1 holds the
 *       newest -Dstub.pageSize (20) messages, newest first; page 2 the ones before them...
 *  POST /v2/messages {"user_id", "channel", "message", "app_id"} -> {"message": MESSAGE}, and the
 *       message is pushed to the channel's room
 *  USER = {"id": int, "token" (registration reply only), "name", "surname", "username", "email",
 *       "gender", "facebook_id", "linkedin_id", "linkedin_profile_url", "linkedin_image_url",
 *       "platform", "mobile_app_id", "encoded_mobile_app_id", "last_seen":
 *       "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC), "present": connected to socket.io}; the ids and URLs
 *       of the other network are null.
 *  MESSAGE = {"id", "body", "timestamp": seconds, "mobile_user_id", "name", "surname",
 *       "facebook_id", "linkedin_id", "linkedin_profile_url", "linkedin_image_url"}
 * A channel is one channel with or without the app id prefix (app ids seen at registration or in
 * a message); a public chat of the event ("chats") keeps that chat's id.
 * socket.io: "id" (the user id) marks the user present until the socket disconnects; "join"
 * (a channel name) puts the socket in the channel's room and is answered with "join" (the name);
 * each sent message reaches the room as "message":
 *   {"message": {"body", "date": milliseconds}, "user": "<USER as JSON text>"}.
 * Errors: {"error": "..."} with 400 (no text, bad number) or 404 (unknown user, channel or route).
 */
package re.touchwa.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.netty.channel.EventLoopGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static re.touchwa.stub.StubServer.JSON;
import static re.touchwa.stub.StubServer.obj;

final class ChatServer {
    final int port;
    private final StubServer stub;
    private final int pageSize = Integer.getInteger("stub.pageSize", 20);
    private SocketIOServer io;
    private final Map<Integer, ObjectNode> users = new LinkedHashMap<>();
    private final Map<UUID, Integer> sockets = new HashMap<>();
    private final Set<String> apps = new LinkedHashSet<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private int nextUser = 1, nextChannel = 1000, nextMessage = 1;
    private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);

    private static final class Channel {
        int id;
        String name;
        final Set<Integer> members = new LinkedHashSet<>();
        final List<ObjectNode> messages = new ArrayList<>();
    }

    ChatServer(StubServer stub, int port) {
        this.stub = stub;
        this.port = port;
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    void start() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.addEventListener("id", Object.class, (client, id, ack) -> present(client, id));
        io.addEventListener("join", String.class, (client, name, ack) -> {
            client.joinRoom(key(name));
            client.sendEvent("join", name);
        });
        io.addDisconnectListener(client -> present(client, null));
        io.start();
    }

    /** Like io.stop(), without its two seconds of quiet period per event loop group. */
    void stop() {
        if (io == null)
            return;
        for (String group : new String[] {"bossGroup", "workerGroup"})
            try {
                Field f = SocketIOServer.class.getDeclaredField(group);
                f.setAccessible(true);
                ((EventLoopGroup) f.get(io)).shutdownGracefully(0, 1, TimeUnit.SECONDS);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        io.stop();
        io = null;
    }

    private synchronized void present(SocketIOClient client, Object id) {
        Integer user = id == null ? sockets.remove(client.getSessionId()) : Integer.valueOf(String.valueOf(id));
        if (id != null)
            sockets.put(client.getSessionId(), user);
        if (user != null && users.containsKey(user))
            users.get(user).put("last_seen", iso.format(new Date()));
    }

    synchronized JsonNode handle(String[] s, Map<String, String> q, byte[] body) throws IOException {
        JsonNode in = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
        if (s.length == 1 && s[0].equals("mobile_users"))
            return register(in);
        if (s.length == 1 && s[0].equals("messages"))
            return send(in);
        if (s.length == 3 && s[0].equals("apps") && s[2].equals("users")) {
            List<ObjectNode> list = new ArrayList<>();
            for (ObjectNode u : users.values())
                if (u.path("encoded_mobile_app_id").asText().equals(s[1]))
                    list.add(view(u));
            list.sort((a, b) -> (a.path("name").asText() + " " + a.path("surname").asText())
                    .compareToIgnoreCase(b.path("name").asText() + " " + b.path("surname").asText()));
            return obj("users", JSON.createArrayNode().addAll(list));
        }
        if (s.length == 3 && s[0].equals("users") && s[2].equals("channels")) {
            ObjectNode u = user(s[1]);
            ArrayNode list = JSON.createArrayNode();
            for (Channel c : channels.values())
                if (c.members.contains(u.get("id").asInt()))
                    list.addObject().put("id", c.id).put("name", u.path("encoded_mobile_app_id").asText() + c.name);
            return obj("channels", list);
        }
        if (s.length == 3 && s[0].equals("channels") && s[2].equals("messages")) {
            Channel c = channels.get(key(s[1]));
            int page = number(q.getOrDefault("page", "1"));
            ArrayNode list = JSON.createArrayNode();
            if (c != null)
                for (int i = c.messages.size() - 1 - (page - 1) * pageSize, n = 0; i >= 0 && n < pageSize && page > 0; i--, n++)
                    list.add(c.messages.get(i));
            return obj("messages", list);
        }
        if (s.length == 3 && s[0].equals("channels") && (s[2].equals("join") || s[2].equals("leave"))) {
            ObjectNode u = user(in.path("user_id").asText());
            Channel c = s[2].equals("join") ? channel(s[1]) : channels.get(key(s[1]));
            if (c == null)
                throw new StubServer.Fail(404, "No channel " + s[1]);
            if (s[2].equals("join"))
                c.members.add(u.get("id").asInt());
            else
                c.members.remove(u.get("id").asInt());
            return obj("channel", JSON.createObjectNode().put("id", c.id).put("name", c.name));
        }
        throw new StubServer.Fail(404, "No chat route " + String.join("/", s));
    }

    private JsonNode register(JsonNode in) {
        String app = in.path("app_id").asText(), social = in.path("user_id").asText();
        boolean fb = in.path("user_type").asText().equalsIgnoreCase("fb");
        if (social.isEmpty())
            throw new StubServer.Fail(400, "user_id is missing");
        if (!app.isEmpty())
            apps.add(app);
        ObjectNode u = null;
        for (ObjectNode o : users.values())
            if (social.equals(o.path(fb ? "facebook_id" : "linkedin_id").asText(null)))
                u = o;
        if (u == null) {
            u = JSON.createObjectNode().put("id", nextUser).put("token", UUID.randomUUID().toString());
            users.put(nextUser++, u);
        }
        u.put("name", in.path("name").asText("")).put("surname", in.path("surname").asText(""))
                .put("username", in.path("username").asText("")).put("email", "").put("gender", "")
                .put("facebook_id", fb ? social : null).put("linkedin_id", fb ? null : social)
                .put("linkedin_profile_url", fb ? null : in.path("linkedin_profile_url").asText(null))
                .put("linkedin_image_url", fb ? null : in.path("linkedin_image_url").asText(null))
                .put("platform", "android").put("mobile_app_id", 1).put("encoded_mobile_app_id", app)
                .put("last_seen", iso.format(new Date()));
        ObjectNode out = obj("user", view(u).put("token", u.get("token").asText()));
        out.put("chat_endpoint", "http://127.0.0.1:" + port);
        return out;
    }

    private JsonNode send(JsonNode in) throws IOException {
        ObjectNode u = user(in.path("user_id").asText());
        String text = in.path("message").asText("");
        if (text.trim().isEmpty())
            throw new StubServer.Fail(400, "The message is empty");
        if (!in.path("app_id").asText().isEmpty())
            apps.add(in.path("app_id").asText());
        Channel c = channel(in.path("channel").asText());
        long now = System.currentTimeMillis();
        ObjectNode m = JSON.createObjectNode().put("id", nextMessage++).put("body", text)
                .put("timestamp", now / 1000).put("mobile_user_id", u.get("id").asInt());
        for (String f : new String[] {"name", "surname", "facebook_id", "linkedin_id", "linkedin_profile_url", "linkedin_image_url"})
            m.set(f, u.get(f));
        c.messages.add(m);
        ObjectNode push = obj("message", JSON.createObjectNode().put("body", text).put("date", now));
        push.put("user", JSON.writeValueAsString(view(u)));
        if (io != null)
            io.getRoomOperations(c.name).sendEvent("message", push);
        return obj("message", m);
    }

    private ObjectNode user(String id) {
        ObjectNode u;
        try {
            u = users.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null)
            throw new StubServer.Fail(404, "No user " + id);
        return u;
    }

    /** The user as others see it: no token. */
    private ObjectNode view(ObjectNode u) {
        ObjectNode v = u.deepCopy().put("present", sockets.containsValue(u.get("id").asInt()));
        v.remove("token");
        return v;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(400, "Not a number: " + s);
        }
    }

    /** The channel's name without an app id prefix. */
    private synchronized String key(String name) {
        for (String app : apps)
            if (name.startsWith(app) && name.length() > app.length())
                return name.substring(app.length());
        return name;
    }

    private Channel channel(String name) {
        String key = key(name);
        Channel c = channels.get(key);
        if (c == null) {
            c = new Channel();
            c.name = key;
            c.id = nextChannel++;
            for (JsonNode chat : stub.event().path("chats"))
                if (chat.path("name").asText().equals(key))
                    c.id = chat.path("id").asInt();
            channels.put(key, c);
        }
        return c;
    }
}
