package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.GameTestRunner;
import host.Host;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.login.adapter.SocialHost;
import vng.com.gtsdk.login.adapter.SocialHost.Outcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(GameTestRunner.class)
public class FacebookSocialTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = SocialHost.game();
    }

    private static void signedIn() {
        // The token expires a minute later, so it stays current during the test.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", System.currentTimeMillis() + 60000));
    }

    private static String friend(int id) {
        // friend(2) gives id "2", name "F2" and a picture URL ending in /2.
        return "{\"id\":\"" + id + "\",\"name\":\"F" + id + "\",\"picture\":{\"data\":{\"url\":\"http://p/" + id + "\"}}}";
    }

    /** The game's call has opened the SDK screen; its Facebook screen ends; the listener hears of it. */
    private String ends(Outcome<?> outcome, String expected) throws Exception {
        MainActivity main = SocialHost.sdkScreen(game);
        Intent screen = SocialHost.answer(main, Activity.RESULT_OK);
        outcome.await();
        assertEquals(expected, outcome.text);
        SocialHost.closed(main);
        // The content extra describes what the Facebook screen was asked to show; tests match on
        // its text.
        return screen.getStringExtra("content");
    }

    @Test
    public void profileAndFriendsComeFromTheGraph() throws Exception {
        // The first call still goes through the login screen, which ends() answers.
        LoginManager.setSignedInAccount("fb-token-1");
        GraphRequest.setGraphResponse("me", "{\"id\":\"4711\",\"name\":\"Mai\",\"email\":\"mai@example.com\","
                + "\"birthday\":\"01/02/2000\",\"picture\":{\"data\":{\"url\":\"http://p/4711\"}}}");
        GraphRequest.setGraphResponse("me/friends", "{\"data\":[" + friend(1) + "," + friend(2) + "," + friend(3) + "]}");
        Outcome<SocialUserInfo> profile = new Outcome<>();
        GTFacebookSocial.getProfile(game, profile);
        ends(profile, "success");
        assertEquals("4711 Mai mai@example.com 01/02/2000 http://p/4711", profile.result.userID + " " + profile.result.name
                + " " + profile.result.email + " " + profile.result.birthday + " " + profile.result.avatarImageURL);

        // Signed in now: the token is reused, no login screen.
        Outcome<SocialUserInfo[]> friends = new Outcome<>();
        // Over three friends, arguments 1 and 1 return only the second friend, F2.
        GTFacebookSocial.getFriends(game, 1, 1, friends);
        MainActivity main = SocialHost.sdkScreen(game);
        friends.await();
        assertEquals(1, friends.result.length);
        assertEquals("F2 http://p/2", friends.result[0].name + " " + friends.result[0].avatarImageURL);
        SocialHost.closed(main);
    }

    @Test
    public void graphErrorsMissingFieldsAndCancelReachTheListener() throws Exception {
        signedIn();
        Outcome<SocialUserInfo[]> friends = new Outcome<>();
        GTFacebookSocial.getFriends(game, 0, 10, friends);
        MainActivity main = SocialHost.sdkScreen(game);
        friends.await();
        // No graph answer was set for me/friends, so the call fails with this message.
        assertEquals("fail: The Graph gave no answer for 'me/friends'.", friends.text);
        SocialHost.closed(main);

        GraphRequest.setGraphResponse("me", "{\"id\":\"4711\",\"name\":\"Mai\"}");
        Outcome<SocialUserInfo> profile = new Outcome<>();
        GTFacebookSocial.getProfile(game, profile);
        main = SocialHost.sdkScreen(game);
        profile.await();
        // A profile without a picture fails with the JSON error for the missing key.
        assertEquals("fail: No value for picture", profile.text);
        SocialHost.closed(main);

        // Without a token, the login screen opens. Answered with RESULT_OK, it still reports a
        // cancel.
        AccessToken.setCurrentAccessToken(null);
        profile = new Outcome<>();
        GTFacebookSocial.getProfile(game, profile);
        ends(profile, "cancel");
    }

    @Test
    public void inviteFriendsFiltersByFriendType() throws Exception {
        signedIn();
        // In setOutcome(ids, error), ids give success and an error gives fail; both null give
        // cancel.
        GameRequestDialog.setOutcome(Arrays.asList("7", "8"), null);
        Outcome<String[]> invite = new Outcome<>();
        GTFacebookSocial.inviteFriends(game, "Come", SocialFriendType.APP_USERS, invite);
        assertTrue(ends(invite, "success").contains("message=Come, filters=APP_USERS}"));
        assertEquals(Arrays.asList("7", "8"), Arrays.asList(invite.result));

        GameRequestDialog.setOutcome(null, "Request failed");
        invite = new Outcome<>();
        GTFacebookSocial.inviteFriends(game, "Come", SocialFriendType.APP_NON_USERS, invite);
        assertTrue(ends(invite, "fail: Request failed").contains("filters=APP_NON_USERS}"));

        GameRequestDialog.setOutcome(null, null);
        invite = new Outcome<>();
        GTFacebookSocial.inviteFriends(game, "Come", SocialFriendType.ALL, invite);
        // ALL is sent with no filter.
        assertTrue(ends(invite, "cancel").contains("filters=null}"));
    }

    @Test
    public void sharesReportToTheirListeners() throws Exception {
        signedIn();
        // The saved type-1 user supplies the uid and session for the share link.
        UserInfo user = new UserInfo();
        user.type = 1;
        user.userId = "900";
        user.sessionId = "s-1";
        user.save();

        ShareDialog.setOutcome("post-1", null);
        Outcome<Object> photo = new Outcome<>();
        // A 2x3 bitmap makes its size show in the content text.
        GTFacebookSocial.sharePhoto(game, Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888), "Cap", photo);
        assertTrue(ends(photo, "success").contains("SharePhoto{bitmap=2x3, caption=Cap}"));

        ShareDialog.setOutcome(null, "Share failed");
        Outcome<Object> link = new Outcome<>();
        GTFacebookSocial.shareLink(game, "http://game/r", "http://game/i.png", "T", "D", link);
        // The link is not shared as given but wrapped into the share page URL.
        Matcher url = Pattern.compile("contentUrl=([^,]+),").matcher(ends(link, "fail: Share failed"));
        assertTrue(url.find());
        String prefix = "http://127.0.0.1:18089/api-v2/share.php/";
        assertTrue(url.group(1).startsWith(prefix));
        // The tail is URL-safe Base64 JSON, without padding or line breaks.
        JSONObject param = new JSONObject(new String(Base64.decode(url.group(1).substring(prefix.length()),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
        assertEquals("http://game/r T D http://game/i.png 900 s-1 100000000000001 ANDROID", param.getString("url") + " "
                + param.getString("title") + " " + param.getString("desc") + " " + param.getString("img") + " "
                + param.getString("uid") + " " + param.getString("session") + " " + param.getString("app_id")
                + " " + param.getString("device_os"));
        // The sig equals nH.lookupStrings over url, title, desc, img, uid and session, in that
        // order.
        assertEquals(nH.lookupStrings(new String[]{"http://game/r", "T", "D", "http://game/i.png", "900", "s-1"}),
                param.getString("sig"));

        ShareDialog.setOutcome(null, null);
        Outcome<Object> custom = new Outcome<>();
        GTFacebookSocial.customShareLink(game, "http://game/c", custom);
        // customShareLink shares the URL unchanged.
        assertTrue(ends(custom, "cancel").contains("contentUrl=http://game/c,"));

        ShareDialog.setOutcome("post-2", null);
        Outcome<Sharer.Result> feed = new Outcome<>();
        GTFacebookSocial.shareFacebookFeed(game, "http://game/f", "Title", "http://game/f.png", "Desc", feed);
        assertTrue(ends(feed, "success").contains("contentTitle=Title, contentDescription=Desc, imageUrl=http://game/f.png"));
        // The post id reaches the feed listener's result.
        assertEquals("post-2", feed.result.getPostId());
    }

    @Test
    public void withoutTheFacebookAppOrABitmapSharesEndAndClose() throws Exception {
        signedIn();
        // From here on, the Facebook app is taken as missing.
        ShareDialog.setCanShow(false);
        Outcome<Object> photo = new Outcome<>();
        Bitmap bitmap = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        GTFacebookSocial.sharePhoto(game, bitmap, "Cap", photo);
        MainActivity main = SocialHost.sdkScreen(game);
        String noApp = Host.string(R.string.mess_no_app, "Facebook");
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains(noApp));
        // Cancelling the no-app dialog gives the listener no callback, yet the screen still
        // closes.
        Host.click(Host.dialog().getWindow().getDecorView(), Host.string(R.string.button_cancel));
        assertEquals("", photo.text);
        SocialHost.closed(main);

        Outcome<Sharer.Result> feed = new Outcome<>();
        GTFacebookSocial.shareFacebookFeed(game, "http://game/f", "Title", "http://game/f.png", "Desc", feed);
        main = SocialHost.sdkScreen(game);
        // The feed share shows no dialog and fails with this message.
        assertEquals("fail: Cannot use share function!Please update Facebook application.", feed.text);
        SocialHost.closed(main);

        photo = new Outcome<>();
        GTFacebookSocial.sharePhoto(game, null, "Cap", photo);
        main = SocialHost.sdkScreen(game);
        // A null bitmap fails with its own message.
        assertEquals("fail: Your bitmap is null", photo.text);
        SocialHost.closed(main);
    }
}
