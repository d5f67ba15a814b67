// Stand-in for the SelriVio game-services SDK (no sign-in service here): result of a silent sign-in (always failure).
package com.selrivio.sdk.callback;

public interface SignInCallback {
    void onSignInSuccess();

    void onSignInFailure();
}
