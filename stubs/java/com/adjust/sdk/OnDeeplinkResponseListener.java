// Plain stand-in for the Adjust SDK (an ad-attribution service, not rebuilt): events are recorded, an adid is given.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
