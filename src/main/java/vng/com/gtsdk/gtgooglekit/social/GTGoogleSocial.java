/*
 * Runs Google Sign-In as a social login module. The constructor builds sign-in options and an API
 * client from the config's client id. login launches the sign-in intent on the current activity,
 * and the host passes the activity result back through onActivityResult. The parsed result goes to
 * the stored listener as success, cancel or fail, and on success the account details are kept in
 * gInfo. onStart and onStop connect and disconnect the client used by login.
 */
package vng.com.gtsdk.gtgooglekit.social;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

public class GTGoogleSocial extends SocialModule {
    private static final int RC_SIGN_IN = 0;
    private GoogleApiClient apiClient;
    private SocialListener listener;
    GoogleSignInOptions gso;
    public GoogleUserInfo gInfo;

    public GTGoogleSocial(Activity activity, JSONObject json)
    {
    	// The activity argument is only logged; the client below is built on Utils.getActivity()
    	// instead.
    	Utils.printLog("GG======== " + activity.toString());
    	Utils.printLog("GG======== " + Utils.getActivity().toString());
        try {
            // A missing googleClientId key throws here and leaves gso and apiClient null, so the
            // key must be present for login, logout and the lifecycle methods to work.
            String clientID = json.getString("googleClientId");
            // The same client id is passed for both the ID token request and the server auth code
            // request.
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientID)
                    .requestServerAuthCode(clientID)
                    .requestEmail()
                    .build();
            apiClient = new GoogleApiClient.Builder(Utils.getActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } catch (JSONException e) {
            Utils.throwException(e);
        }
    }

    @Override
    
    public void login(SocialListener listener) {
        GTSDK.shared.showHub();
        // The listener is kept for handleSignInResult, which runs only after the activity result
        // comes back, so login must run before that result arrives.
        this.listener = listener;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(this.apiClient);
        Utils.getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout()
    {
    	// Sign-out goes through a client built from gso, not through apiClient.
    	GoogleSignIn.getClient(Utils.getActivity(), gso).signOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // When no result can be read from the intent, no listener callback runs.
        if (result != null) {
            handleSignInResult(result);
        }    
    }

    @Override
    public void onStart()
    {
        this.apiClient.connect();
    }

    @Override
    public void onStop()
    {
        this.apiClient.disconnect();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Status codes 16 and 12501 are reported as a cancel, code 7 as the connection error
        // string, and any other failure as the status text.
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            GoogleUserInfo user = new GoogleUserInfo();
            user.fullName = acct.getDisplayName();
            user.email = acct.getEmail();
            user.userID = acct.getId();
            // oauthCode holds the ID token, not the requested server auth code.
            user.oauthCode = acct.getIdToken();
            gInfo = user;
            // Success passes an empty map, so callers read the account from gInfo.
            this.listener.onSuccess(new HashMap<String, Object>());
        }
        else if (result.getStatus().getStatusCode() == 16
        		|| result.getStatus().getStatusCode() == 12501) {
            //Login cancelled
            this.listener.onCancel();
        }
        else if (result.getStatus().getStatusCode() == 7) {
            // Network error
        	this.listener.onFail(Utils.getString(R.string.mess_error_connection));
        }
        else {
            this.listener.onFail(result.getStatus().toString());
        }
    }

    /**
     * Plain holder filled by handleSignInResult on a successful sign-in.
     */
    public class GoogleUserInfo {
        public String fullName;
        public String email;
        public String userID;
        public String oauthCode;
    }
}
