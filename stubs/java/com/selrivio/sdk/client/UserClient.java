// Stand-in for the SelriVio game-services SDK (no sign-in service here): the user's SDK screens; silent sign-in
// is not possible, the player stays a guest.
package com.selrivio.sdk.client;

import android.app.Activity;
import android.content.Intent;

import com.selrivio.sdk.callback.SignInCallback;

public class UserClient {
    public Intent getSignInIntent() {
        return SdkScreens.intent("SIGN_IN");
    }

    public Intent getProfileEditIntent() {
        return SdkScreens.intent("PROFILE_EDIT");
    }

    public boolean canSilentSignIn() {
        return false;
    }

    public void silentSignIn(Activity activity, SignInCallback callback) {
        callback.onSignInFailure();
    }
}
