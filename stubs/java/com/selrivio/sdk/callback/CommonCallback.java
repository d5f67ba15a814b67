// Stand-in for the SelriVio game-services SDK (not served here): a plain "done" callback.
package com.selrivio.sdk.callback;

public interface CommonCallback {
    void call();
}
