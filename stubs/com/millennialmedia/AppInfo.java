// Stand-in for the ad SDK (no registry serves it): the app's details handed to MMSDK.setAppInfo.
package com.millennialmedia;

public class AppInfo {

    String siteId;

    public AppInfo setSiteId(String siteId) {
        this.siteId = siteId;
        return this;
    }
}
