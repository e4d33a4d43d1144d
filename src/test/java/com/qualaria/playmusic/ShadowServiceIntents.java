package com.qualaria.playmusic;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host fix: Robolectric rejects implicit service intents whatever the targetSdkVersion, Android
 * only from targetSdk 21 on. The app targets 19, so its implicit service intents are let through.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceIntents extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
    }
}
