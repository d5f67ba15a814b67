// Stand-in for the SelriVio game-services SDK (not served here): small UI helpers; player pictures load with Glide,
// the SDK's "user" placeholder where a player has none.
package com.selrivio.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.User;

public final class SDKUiUtils {
    private SDKUiUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static void loadUserImage(ImageView imageView, Context context, User user) {
        loadPlayerImage(imageView, context, user == null ? null : user.getPlayerImg());
    }

    public static void loadPlayerImage(ImageView imageView, Context context, String url) {
        if (isEmpty(url)) {
            imageView.setImageResource(R.drawable.user);
        } else {
            Glide.with(context).load(url).placeholder(R.drawable.user).into(imageView);
        }
    }
}
