package com.baidu.bvideoviewsample2;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: a device below target SDK 21 accepts the implicit service intents that
 * DownloadManager sends; Robolectric refuses them at any target.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImplShadow extends ShadowContextImpl {

    @Override
    @Implementation
    protected void validateServiceIntent(Intent service) {
    }
}
