// Part of the SDK servers' stand-in (see StandInServer): answers for the event button's actions and images.
package host;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

final class WebApi {
    /**
     * The server's event entries, in the order it keeps them: index, show, timestamp, page, image,
     * red-dot image. Timestamp "-1" is the customer support entry (no page of its own).
     */
    static final String[][] EVENTS = {
            {"3", "true", "1767225600", "news", "news", ""},
            {"1", "true", "-1", "", "support", ""},
            {"2", "false", "1735689600", "old", "old", ""},
            {"10", "TRUE", "1767225600", "gift", "gift", "gift_reddot"},
    };

    private WebApi() {
    }

    static void register() {
        StandInServer.on("do=EventButton.show", new StandInServer.Answer() {
            @Override
            public MockResponse answer(StandInServer.Call call) throws Exception {
                String user = call.param("userID");
                JSONArray data = new JSONArray();
                for (String[] event : EVENTS) {
                    // The support entry needs a login to build its link.
                    if (event[2].equals("-1") && (user == null || user.isEmpty())) continue;
                    JSONObject item = new JSONObject();
                    item.put("index", event[0]);
                    item.put("show", event[1]);
                    item.put("timestamp", event[2]);
                    item.put("link", event[3].isEmpty() ? ""
                            : StandInServer.url() + "/event/" + event[3] + "?userID=" + user + "&os=" + call.param("os"));
                    item.put("image", image(event[4]));
                    item.put("image_reddot", event[5].isEmpty() ? "" : image(event[5]));
                    data.put(item);
                }
                return StandInServer.json(new JSONObject().put("show", "true").put("data", data));
            }
        });
        for (String[] event : EVENTS) {
            for (int i = 4; i <= 5; i++) {
                if (!event[i].isEmpty()) StandInServer.on("/img/" + event[i] + ".png", IMAGE);
            }
        }
    }

    static String image(String name) {
        return StandInServer.url() + "/img/" + name + ".png";
    }

    /** A small PNG of one colour, drawn from the requested path. */
    private static final StandInServer.Answer IMAGE = new StandInServer.Answer() {
        @Override
        public MockResponse answer(StandInServer.Call call) {
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000 | call.path.hashCode());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            return new MockResponse().setResponseCode(200)
                    .setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(png.toByteArray()));
        }
    };
}
