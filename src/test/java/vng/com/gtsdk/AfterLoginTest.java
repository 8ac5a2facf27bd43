package vng.com.gtsdk;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import host.GameTestRunner;
import host.Host;
import host.LoginApi;
import host.StandInServer;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.ExtManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh LoginHost, so GTSDK.INIT runs again and the shared models start over.
 */
@RunWith(GameTestRunner.class)
public class AfterLoginTest {
    private LoginHost host;

    @Before
    public void setUp() throws Exception {
        host = new LoginHost();
    }

    @Test
    public void aLoginIsTrackedLoggedAndReportedAfterTheNoticePageWithTheIdCut() throws Exception {
        // Primes the next Popup.show reply so that the notice page opens after the login.
        StandInServer.answerNext("do=Popup.show", StandInServer.json("{'show':true,'notify':'http://127.0.0.1:18089/news'}"));
        host.loginWith("Play now");
        String back = Host.string(R.string.button_back);
        host.see(back);
        WebView page = (WebView) host.sdk.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:18089/news", shadowOf(page).getLastLoadedUrl());
        // While the notice page is open the listener has not been called; the outcome comes only
        // after back is tapped.
        assertEquals("", host.outcome.toString());
        host.tap(back);

        String outcome = host.outcome();
        // The reported id is ten digits, and type 5 is the guest channel.
        assertTrue(outcome, outcome.matches("success \\d{10} 5"));
        assertTrue(host.closed());
        // The listener gets the id with its "-gu" cut, while the server calls carry it whole:
        // "5550001112-gu" is reported as 5550001112.
        String userID = outcome.split(" ")[1] + "-gu";
        assertEquals(userID, StandInServer.callsTo("do=Tracking.submitTracking").get(0).param("userID"));
        // Only registration events carry the user id, so only they are checked.
        for (AppsFlyerLib.Event event : AppsFlyerLib.getInstance().getTrackedEvents()) {
            if (event.name.equals("registration")) assertEquals(userID, event.values.get("registration"));
        }
        // The log is written after the outcome is reported, so the test waits for it.
        Host.waitFor(() -> StandInServer.callsTo("do=Log.writeLog").size() == 1);
        assertEquals(userID, StandInServer.callsTo("do=Log.writeLog").get(0).param("userID"));
        assertEquals("GU_VN", StandInServer.callsTo("do=Log.writeLog").get(0).param("type"));
    }

    @Test
    public void theProtectFormComesOnceTheGuestLoginCountReachesTheThreshold() throws Exception {
        // Utils saves through the set activity, so it is set before the counter is seeded.
        Utils.setActivity(host.game);
        // Seeded at 2: this guest login makes it 3, which brings the protect form up instead of
        // ending the login.
        Utils.saveInt(2, "counter_guest_login");
        host.loginWith("Play now");
        host.see(Host.string(R.string.screen_protect));
        assertEquals(3, Utils.loadInt("counter_guest_login"));
        // The popup is not asked while the protect form is open; it comes once the player
        // continues.
        assertEquals(0, StandInServer.callsTo("do=Popup.show").size());

        // A game's own call shows the update form: blank optional dates, or no fields at all, are sent.
        ExtManager.shared.setInfo(new JSONObject("{'fields':[{'index':1,'type':'dob','text':'Fdob'},"
                + "{'index':2,'type':'doi','text':'Fdoi','value':'0'}]}"));
        // The first pass sends a blank dob and a doi of '0', and the second sends no fields. Each
        // OK sends one update and leaves the protect form shown.
        for (int sent = 1; sent <= 2; sent++) {
            GTLoginManager.showUpdateGuestForm();
            host.tap(Host.string(R.string.button_ok));
            // The lambda needs an effectively final copy of the loop counter.
            int count = sent;
            Host.waitFor(() -> StandInServer.callsTo("/api/login/updateExtInfo").size() == count);
            host.see(Host.string(R.string.screen_protect));
            // Cleared so that the second pass opens the form with no fields.
            ExtManager.shared.setInfo(null);
        }
        host.tap(Host.string(R.string.button_play_continue));
        assertTrue(host.outcome().startsWith("success "));
        assertEquals(1, StandInServer.callsTo("do=Popup.show").size());
    }

    @Test
    public void aNoticePageThatFailsToLoadStillEndsTheLogin() throws Exception {
        StandInServer.answerNext("do=Popup.show", StandInServer.json("{'show':true,'notify':'http://127.0.0.1:18089/news'}"));
        host.loginWith("Play now");
        host.see(Host.string(R.string.button_back));
        WebView page = (WebView) host.sdk.findViewById(R.id.webView);
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_FAILED", "http://127.0.0.1:18089/news");
        assertTrue(host.outcome().startsWith("success "));
        assertTrue(host.closed());
    }

    /**
     * The view with the given id inside the table row at position.
     */
    private ViewGroup cell(int position, int id) {
        View table = GTSDK.shared.currentViewController().getView().findViewById(R.id.table);
        return (ViewGroup) ((ViewGroup) table).getChildAt(position).findViewById(id);
    }

    private void input(int position, String text) {
        ViewGroup auto = cell(position, R.id.autocomplete_userinfo);
        // A row shows either an autocomplete or a plain box; only the visible one takes the text.
        ViewGroup box = auto.getVisibility() == View.VISIBLE ? auto : cell(position, R.id.edittext_userinfo);
        ((EditText) box.getChildAt(0)).setText(text);
    }

    /**
     * Opens the row's date picker, sets 1 January of year (month 0 is January), confirms, and
     * idles the looper so the picked date lands in the row.
     */
    private void pick(int position, int year) {
        cell(position, R.id.button_userinfo).getChildAt(0).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps OK and expects an alert. A message of 0 means labels[0] is the whole expected text.
     */
    private void submit(int message, String... labels) throws Exception {
        host.tap(Host.string(R.string.button_ok));
        host.alert(message == 0 ? labels[0] : Host.string(message, (Object[]) labels));
    }

    @Test
    public void theUpdateInfoFormChecksEachFieldThenSendsTheProfileEncrypted() throws Exception {
        // Row positions are index minus 2: name is row 0, address row 4, dob row 5, doi row 6.
        String[] types = {"name", "phone", "id", "email", "address", "dob", "doi"};
        // The server sends the stored birth date in seconds; its indexes start at 2.
        String birth = String.valueOf(new SimpleDateFormat("dd/MM/yyyy").parse("01/01/2010").getTime() / 1000);
        String[] values = {"", "", "", "", "12 #Main St", birth, ""};
        JSONArray fields = new JSONArray();
        for (int i = 0; i < types.length; i++) {
            // Only name is required. The address starts as "12 #Main St", which fails the address
            // check until it is replaced.
            fields.put(new JSONObject().put("index", i + 2).put("type", types[i]).put("text", "F" + types[i])
                    .put("isRequired", i == 0).put("value", values[i]));
        }
        JSONObject data = new JSONObject().put("userID", "5550001112-gu").put("sessionID", "s1")
                .put("extInfo", new JSONObject().put("byPass", true).put("fields", fields));
        StandInServer.answerNext("/api/login/createUser/guest",
                StandInServer.json(new JSONObject().put("returnCode", 1).put("data", data)));
        host.loginWith("Play now");
        host.see(Host.string(R.string.screen_update_info));

        // Checks stop at the first bad row in row order, so each step fixes one field and brings
        // up the next error.
        submit(R.string.mess_updateinfo_emptyvalue, "Fname");
        input(0, "Nguyen 2");
        submit(R.string.mess_updateinfo_invalidspecialtext, "Fname");
        input(0, "Nguyen Van A");
        input(1, "0901");
        submit(R.string.mess_updateinfo_invalidvalue_8, "Fphone");
        input(1, "0901234567");
        input(2, "AB12");
        submit(R.string.mess_updateinfo_invalidvalue_7, "Fid");
        // An optional field may be left blank, so clearing the bad id passes.
        input(2, "");
        input(3, "not-an-email");
        submit(0, Utils.checkEmail("not-an-email"));
        input(3, "a@b.vn");
        submit(R.string.mess_updateinfo_invalidtextcharacter, "Faddress");
        input(4, "12 Main St");
        // A doi in 2000 falls before the 2010 dob and fails the comparison; 2020 passes.
        pick(6, 2000);
        submit(R.string.mess_updateinfo_comparevalue, "Fdoi", "Fdob");
        pick(6, 2020);
        host.tap(Host.string(R.string.button_ok));

        assertEquals("success 5550001112 5", host.outcome());
        // The profile is sent encrypted, so the plain name must not appear in the sent extInfo.
        assertFalse(StandInServer.callsTo("/api/login/updateExtInfo").get(0).param("extInfo").contains("Nguyen"));
        JSONObject profile = LoginApi.profile("5550001112");
        assertEquals("Nguyen Van A", profile.getString("name"));
        assertEquals("12 Main St", profile.getString("address"));
        assertEquals(Long.parseLong(birth), profile.getLong("dateOfBirth"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("01/01/2020").getTime() / 1000, profile.getLong("ppDateOfIssue"));
    }
}
