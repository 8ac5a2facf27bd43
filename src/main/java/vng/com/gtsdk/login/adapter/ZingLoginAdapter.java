/*
 * Runs the Zing account login flow. create shows the Zing login screen and passes this adapter as
 * its listener. login posts a user name and password to the auth endpoint and builds a new
 * UserInfo. updateSession re-posts a saved user's ID and oauth code to get a fresh session. Both
 * requests send a computed sig and treat a numeric returnCode of 1 as success, and results reach
 * the inherited listener field, read as ZingLoginAdapter.this.listener.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.gtzingkit.ViewController.ZingLoginViewController;

public class ZingLoginAdapter extends LoginAdapter implements ZingLoginViewController.ZingLoginViewControllerListener {

	@Override
	public void create(LoginListener listener) {
		super.create(listener);

		// Passing this lets the controller call back into this adapter, and the HUD is hidden once
		// the screen is presented.
		ZingLoginViewController logincontroller = new ZingLoginViewController(this);
		GTSDK.shared.presentController(logincontroller);
		GTSDK.shared.hideHud();
	}

	@Override
	public void updateSession(final UserInfo user, final LoginListener listener) {
		super.updateSession(user, listener);

		final UserInfo userInfo = user;

		GTSDK.shared.showHub();

		String gameID = GTSDK.shared.gameInfo.gameID;
		String userID = user.userId;
		String oauthCode = user.oauthen;
		// appID is fixed to "1" and is used both in the sig input and in the posted params, so the
		// two values match.
		String appID = "1";
		String timestamp = Utils.getTimeStamp();

		// The sig covers gameID, userID, oauthCode, appID and timestamp in that order, and the
		// same timestamp string is posted with it.
		String sig = AI.jdwp(new String[]{gameID, userID, oauthCode, appID, timestamp});

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID",userID);
		params.put("oauthCode",oauthCode);
		params.put("timestamp",timestamp);
		params.put("sig",sig);
		params.put("gameID",gameID);
		params.put("appID",appID);
		params.put("ver", AI.prt("1.2.3"));

		String createURL = Utils.getUserURL() + "/api/login/createGameSession/zing";
		Request.post(createURL, params, new RequestListener() {
			@Override
			public void success(JSONObject object) {

				if(object.has("returnCode")){
					String sReturnCode = object.optString("returnCode");
					// returnCode is read as text and parsed through double, so "1" and "1.0" both
					// become 1, while non-numeric text makes parseDouble throw
					// NumberFormatException.
					int returnCode = (int) Double.parseDouble(sReturnCode);
					if(returnCode == 1){
						if(object.has("data")){
							JSONObject data = object.optJSONObject("data");

							// Only keys present in data overwrite the existing user, and absent
							// keys keep their earlier values.
							if(data.has("userID")){
								userInfo.userId = data.optString("userID");
							}
							if(data.has("sessionID")){
								userInfo.sessionId = data.optString("sessionID");
							}
							if(data.has("map")){
								String mapStr = data.optString("map");
								// parseBoolean gives true only for "true" in any letter case, so
								// text such as "1" gives false.
								userInfo.map = Boolean.parseBoolean(mapStr);
							}
							userInfo.lastupdateSession = System.currentTimeMillis();

							if(data.has("extInfo")){
								JSONObject extInfo = data.optJSONObject("extInfo");
								ExtManager.shared.setInfo(extInfo);
							}
					
						// The user is saved and reported only when data exists, and a success code
						// without data is reported as a failure using the message field.
						userInfo.save();

						ZingLoginAdapter.this.listener.onSuccess(userInfo);
						}else{
							ZingLoginAdapter.this.listener.onFail(new Error(object.optString("message")));
						}
					}else{
						// The message defaults to empty when the response carries none.
						String mess = "";
						if(object.has("message")){
							mess = object.optString("message");
						}

						final Error error = new Error(mess);
						ZingLoginAdapter.this.listener.onFail(error);
					}
				}else{
					ZingLoginAdapter.this.listener.onFail(new Error(object.optString("message")));
				}
			}

			@Override
			public void fail(Error error) {
				ZingLoginAdapter.this.listener.onFail(error);
			}
		});
	}


	@Override
	public void login(final String email, String password) {
		GTSDK.shared.showHub();

		final String userName = email;
		final String rawPassword = password;
		// The MD5 hash goes into both the sig and the p param, while the unhashed password is
		// posted as rp.
		final String hashedPassword = Utils.md5(password);
		final String gameID = GTSDK.shared.gameInfo.gameID;
		String timeStamp = Utils.getTimeStamp();

		String sig = AI.jdwp(new String[]{gameID, userName, hashedPassword, timeStamp});

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("u",userName);
		params.put("p",hashedPassword);
		params.put("rp",rawPassword);
		params.put("timestamp",timeStamp);
		params.put("sig",sig);
		params.put("gameID",gameID);
		params.put("game_version", GTSDK.shared.gameInfo.gameVersion);
		params.put("ver",  AI.prt("1.2.3"));

		String createURL = Utils.getUserURL() + "/api/login/auth/zing";
		Request.post(createURL, params, new RequestListener() {
			@Override
			public void success(JSONObject object) {

				if (object.has("returnCode")) {
					String sReturnCode = object.optString("returnCode");
					int returnCode = (int) Double.parseDouble(sReturnCode);
					if (returnCode == 1) {

						// The user name is stored under "ZingUserName" on any success code, before
						// data is checked.
						Utils.saveString(userName, "ZingUserName");

						if (object.has("data")) {
							UserInfo newInfo = new UserInfo();
							JSONObject data = object.optJSONObject("data");
							// optString returns defaults for missing keys, so unlike updateSession
							// every field is overwritten.
							newInfo.userId = data.optString("userID");
							newInfo.sessionId = data.optString("sessionID");
							newInfo.oauthen = data.optString("oauthCode");
							newInfo.displayName = data.optString("accountName");
							newInfo.socialId = data.optString("socialID");

							JSONObject extInfo = data.optJSONObject("extInfo");
							ExtManager.shared.setInfo(extInfo);

							// The fixed type value 4 tags users created by this login path.
							newInfo.type = 4;
							newInfo.lastupdateSession = System.currentTimeMillis();

							newInfo.save();

							ZingLoginAdapter.this.listener.onSuccess(newInfo);
						}
					}else{
						// A failure code here shows an alert instead of calling onFail, and
						// nothing is shown when message is missing.
						if(object.has("message")){
							String mess = object.optString("message");
							Utils.showAlert(mess);
						}
					}
				}

				// This runs after every response that reaches success, whatever its returnCode.
				GTSDK.shared.hideHud();
			}

			@Override
			public void fail(Error error) {
				// Transport failures are also handled here by an alert and hiding the HUD, with no
				// listener call.
				Utils.showAlert(error.getMessage());
				GTSDK.shared.hideHud();
			}
		});

	}
}
