/*
 * Drives the app's biometric, Google and Facebook account handling by sending JSON messages
 * through the page's JsToNative bridge and reading back the JavaScript the app evaluates in the
 * WebView. Biometric availability is switched through Robolectric's BiometricManager shadow. Each
 * sign-in is finished by handing the activity the result intent for the sign-in activity it
 * started. Every test connects first, so the page has been played before any message is sent.
 * Stored state such as the biometric token and the never-ask flag is read straight from Utility.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;

import com.application.yongbao.util.Utility;
import com.facebook.AccessToken;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;
import java.util.Set;

// Biometric login, Google and Facebook sign-in
public class AccountTest extends AppRun {

    /**
     * Sets what the shadowed BiometricManager answers to canAuthenticate, so it affects only the
     * checks the app makes after this call.
     */
    private void biometrics(boolean available) {
        ShadowBiometricManager biometricManager = Shadow.extract(activity.getSystemService(BiometricManager.class));
        biometricManager.setCanAuthenticate(available);
    }

    @Test
    public void biometricsAreToldRegisteredAndLogTheUserIn() throws Exception {
        connect();
        biometrics(false);
        // The same message answers 'false' and then 'true' once the manager's answer is flipped,
        // so the app asks the manager on each message.
        send("{\"checkDeviceSupportBio\":\"1\"}");
        assertEquals("javascript:FE.MemberMenuHandler.isDeviceSupportBiometric('false')", web().getLastEvaluatedJavascript());
        biometrics(true);
        send("{\"checkDeviceSupportBio\":\"1\"}");
        assertEquals("javascript:FE.MemberMenuHandler.isDeviceSupportBiometric('true')", web().getLastEvaluatedJavascript());
        // With biometrics present and the never-ask flag unset, checkBio makes the page show its
        // popup asking the user to register.
        send("{\"checkBio\":\"1\"}");
        assertEquals("javascript:FE.DialogHandler.showBioAskPopup()", web().getLastEvaluatedJavascript());

        // The user id u1 sent here is the one the app later hands to the page on biometric login.
        send("{\"userId\":\"u1\",\"registerBio\":\"1\"}");
        assertEquals("javascript:FE.BiometricHandler.registerBioLogin()", web().getLastEvaluatedJavascript());
        // Plays the page's answer to registerBioLogin through the callback the app passed with
        // that script: status 200 with token bt, which the app keeps.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("{\"status\":\"200\",\"bioToken\":\"bt\"}");
        // With an http directUrl the app asks the page to register again. With "home" it reports
        // the kept token bt instead, so the branch follows the directUrl value.
        send("{\"directUrl\":\"http://127.0.0.1:18138\",\"checkBioForManualRegister\":\"1\"}");
        assertEquals("javascript:FE.BiometricHandler.registerBioLogin()", web().getLastEvaluatedJavascript());
        send("{\"directUrl\":\"home\",\"checkBioForManualRegister\":\"1\"}");
        assertEquals("javascript:FE.BiometricHandler.getCurrentBioToken('bt')", web().getLastEvaluatedJavascript());

        // bioLogin shows the button. After the prompt session succeeds, the empty message runs the
        // bridge and idles the main looper, and the page then gets the login call with u1 and bt.
        send("{\"bioLogin\":\"1\"}");
        assertEquals("javascript:LoginHandler.showBioLoginButton()", web().getLastEvaluatedJavascript());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        send("{}");
        assertEquals("javascript:LoginHandler.handleBioLogin('u1', 'bt')", web().getLastEvaluatedJavascript());
    }

    @Test
    public void dontAskAndResetAreRememberedOnlyWithBiometrics() throws Exception {
        // With biometrics absent, every biometric flag in the one message is ignored: the token
        // stays bt, never-show stays false and no script is evaluated.
        connect();
        biometrics(false);
        Utility.setBiometricToken(activity, "bt");
        send("{\"dontAskBio\":\"1\",\"resetToken\":\"1\",\"registerBio\":\"1\",\"bioLogin\":\"1\",\"checkBioForManualRegister\":\"1\"}");
        assertEquals("bt", Utility.getBiometricToken(activity));
        assertFalse(Utility.getNeverShowBiometricStatus(activity));
        assertNull(web().getLastEvaluatedJavascript());

        biometrics(true);
        send("{\"resetToken\":\"1\"}");
        // resetToken leaves an empty string, not null.
        assertEquals("", Utility.getBiometricToken(activity));
        send("{\"dontAskBio\":\"1\"}");
        assertTrue(Utility.getNeverShowBiometricStatus(activity));
        // After dontAskBio, checkBio evaluates nothing at all.
        send("{\"checkBio\":\"1\"}");
        assertNull(web().getLastEvaluatedJavascript());
    }

    @Test
    public void googleSignInHandsItsIdTokenToThePageAndSignOutSignsOut() throws Exception {
        connect();
        // The account carries the id token gtok that the page should receive.
        GoogleSignInAccount account = GoogleSignInAccount.zab(
                "{\"tokenId\":\"gtok\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"u1\"}");
        send("{\"accountAction\":\"signIn\",\"accountPlatform\":\"google\"}");
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
        // The result intent uses the extra names the Google sign-in library reads for the account
        // and its status. RESULT_OK with a success status makes the app pass gtok to the page,
        // tagged 'google'.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, result);
        assertEquals("javascript:window['FE'].ThirdPartyLoginHandler.getToken('gtok', 'google')", web().getLastEvaluatedJavascript());

        // Saving the account as the library's default gives signOut something to clear, and
        // afterwards getLastSignedInAccount is null.
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        send("{\"accountAction\":\"signOut\",\"accountPlatform\":\"google\"}");
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void facebookSignInHandsItsTokenToThePageAndSignOutSignsOut() throws Exception {
        connect();
        send("{\"accountAction\":\"signIn\",\"accountPlatform\":\"facebook\"}");
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // The request and the AccessToken fbtok form the token result that FacebookActivity would
        // return under LoginFragment.RESULT_KEY.
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, Set.of("email"),
                DefaultAudience.FRIENDS, "rerequest", "000000000000000", "auth");
        AccessToken token = new AccessToken("fbtok", "000000000000000", "u1", Set.of("email"), null, null, null, null, null, null);
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, token));
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, result);
        // The token only reaches the page once the queued main-looper tasks have run.
        idle(Duration.ZERO);
        assertEquals("javascript:window['FE'].ThirdPartyLoginHandler.getToken('fbtok', 'facebook')", web().getLastEvaluatedJavascript());
        // Sign-in also sets the SDK's current access token, which signOut then clears.
        assertNotNull(AccessToken.getCurrentAccessToken());

        send("{\"accountAction\":\"signOut\",\"accountPlatform\":\"facebook\"}");
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
