package stubs.tvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local TV API server answers a login, a search and a favourite change from stubs/data, over plain HTTP. */
@RunWith(RobolectricTestRunner.class)
public class TvApiServerTest {

    private final OkHttpClient http = new OkHttpClient();
    private TvApiServer server;
    private String token;

    @Before
    public void start() throws IOException {
        server = TvApiServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Response call(String method, String path, String json) throws IOException {
        Request.Builder b = new Request.Builder().url(server.tvapiUrl() + path)
                .method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")));
        if (token != null) b.header("Authorization", "Bearer " + token);
        return http.newCall(b.build()).execute();
    }

    private JsonElement json(String method, String path, String json) throws IOException {
        try (Response r = call(method, path, json)) {
            return JsonParser.parseString(r.body().string());
        }
    }

    @Test
    public void loginSearchAndFavouritesComeFromTheData() throws IOException {
        JsonObject wrong = json("POST", "auth/login", "{\"credentials\":{\"login\":\"anna@example.com\",\"password\":\"nope\"}}").getAsJsonObject();
        assertEquals("Invalid", wrong.get("authenticationResult").getAsString());
        String sso = json("POST", "auth/login", "{\"credentials\":{\"login\":\"anna@example.com\",\"password\":\"anna123\"}}")
                .getAsJsonObject().get("ssoToken").getAsString();
        try (Response login = call("POST", "session", "{\"deviceSerial\":\"anna-living-room\",\"ssoToken\":\"" + sso + "\"}")) {
            assertEquals("3600", login.header("X-Expires-After"));
            JsonObject result = JsonParser.parseString(login.body().string()).getAsJsonObject();
            assertEquals("Anna", result.get("userName").getAsString());
            token = result.get("token").getAsString();
        }

        JsonObject found = json("GET", "search?query=northern&limit=5", null).getAsJsonObject();
        assertEquals(1, found.getAsJsonArray("assets").size());
        assertEquals("Northern Station", found.getAsJsonArray("assets").get(0).getAsJsonObject().get("title").getAsString());

        assertEquals("[\"ch1\",\"vod1\"]", json("GET", "favourites", null).toString());
        assertTrue(json("POST", "favourites", "{\"insert\":[\"vod3\"],\"delete\":[\"ch1\"]}").getAsBoolean());
        assertEquals("[\"vod1\",\"vod3\"]", json("GET", "favourites", null).toString());
        try (Response unknown = call("POST", "favourites", "{\"insert\":[\"nothing\"]}")) {
            assertEquals(404, unknown.code());
        }

        token = "forged";
        try (Response refused = call("GET", "favourites", null)) {
            assertEquals(401, refused.code());
            assertEquals("invalid", refused.header("X-Token-Status"));
        }
    }
}
