package re.touchwa.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static re.touchwa.stub.StubServer.JSON;

/** The stub server's own rules: the update diff, vote counting, one channel with or without the app prefix. */
public class StubServerTest {
    private static final String EVENT = "/events/v1/event/wuwhs2016";
    private File file;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        file = new File(Files.createTempDirectory("stub").toFile(), "event.json");
        Files.copy(new File("stubs/server/event.json").toPath(), file.toPath());
        server = new StubServer(file);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The status and JSON answer of a GET (body null) or POST. */
    private JsonNode call(String path, String body, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(path, status, c.getResponseCode());
        try (InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
            return JSON.readTree(in);
        }
    }

    private static String ids(JsonNode array) {
        StringBuilder s = new StringBuilder();
        for (JsonNode o : array)
            s.append(o.isObject() ? o.path("id").asText() : o.asText()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void updateSendsChangesAndDeletionsSinceTheAppsVersion() throws Exception {
        long had = call(EVENT, null, 200).path("event").path("updated_at").asLong();
        ObjectNode event = (ObjectNode) JSON.readTree(file);
        ((ObjectNode) event.get("courses").get(1)).put("name", "Burns today");
        for (Iterator<JsonNode> it = event.get("speakers").elements(); it.hasNext(); )
            if (it.next().path("id").asText().equals("203"))
                it.remove();
        Files.write(file.toPath(), JSON.writeValueAsBytes(event));

        JsonNode up = call(EVENT + "/update?updated_at=" + had + "&lang=en", null, 200).path("update");
        long now = up.path("event").path("updated_at").asLong();
        assertTrue("a changed file gets a newer updated_at", now > had);
        assertEquals("102", ids(up.path("event").path("courses")));
        assertEquals("", ids(up.path("event").path("speakers")));
        assertEquals("203", ids(up.path("deleted_speakers")));
        assertEquals("", ids(up.path("deleted_courses")));

        up = call(EVENT + "/update?updated_at=" + now, null, 200).path("update");
        assertEquals("", ids(up.path("event").path("courses")) + ids(up.path("deleted_speakers")));
        up = call(EVENT + "/update?updated_at=1", null, 200).path("update");
        assertEquals("an unknown older version gets every object", "101 102 103 104", ids(up.path("event").path("courses")));
    }

    @Test
    public void votesAreCountedWhileThePollIsActive() throws Exception {
        call("/events/v1/polls/801/vote/811", null, 200);
        call("/events/v1/polls/801/vote/811", "", 200);
        JsonNode poll = call("/events/v1/polls/801/vote/812", null, 200).path("poll");
        assertEquals(3, poll.path("total_votes").asInt());
        assertEquals("2 66.7 1 33.3 0 0.0", poll.path("replies").get(0).path("votes").asText() + " "
                + poll.path("replies").get(0).path("statistic").asText() + " " + poll.path("replies").get(1).path("votes").asText()
                + " " + poll.path("replies").get(1).path("statistic").asText() + " " + poll.path("replies").get(2).path("votes").asText()
                + " " + poll.path("replies").get(2).path("statistic").asText());
        assertEquals(3, call("/events/v1/polls/801", null, 200).path("poll").path("total_votes").asInt());
        call("/events/v1/polls/802/vote/821", null, 403);
        call("/events/v1/polls/801/vote/821", null, 404);
        assertEquals(4, call("/events/v1/polls/802", null, 200).path("poll").path("total_votes").asInt());
    }

    @Test
    public void aChannelIsOneWithOrWithoutTheAppPrefix() throws Exception {
        int id = call("/v2/mobile_users", "{\"app_id\":\"APP\",\"user_id\":\"fb7\",\"user_type\":\"fb\",\"name\":\"Anna\"}", 200)
                .path("user").path("id").asInt();
        assertEquals(id, call("/v2/mobile_users", "{\"app_id\":\"APP\",\"user_id\":\"fb7\",\"user_type\":\"fb\"}", 200)
                .path("user").path("id").asInt());
        assertEquals(1, call("/v2/channels/APPGeneral/join", "{\"user_id\":" + id + "}", 200).path("channel").path("id").asInt());
        call("/v2/messages", "{\"user_id\":" + id + ",\"channel\":\"General\",\"message\":\"Hi\",\"app_id\":\"APP\"}", 200);
        call("/v2/messages", "{\"user_id\":" + id + ",\"channel\":\"General\",\"message\":\" \",\"app_id\":\"APP\"}", 400);
        ArrayNode messages = (ArrayNode) call("/v2/channels/APPGeneral/messages?page=1", null, 200).path("messages");
        assertEquals("Hi", messages.get(0).path("body").asText());
        assertEquals("APPGeneral", call("/v2/users/" + id + "/channels", null, 200).path("channels").get(0).path("name").asText());
        call("/v2/channels/General/leave", "{\"user_id\":" + id + "}", 200);
        assertEquals(0, call("/v2/users/" + id + "/channels", null, 200).path("channels").size());
    }
}
