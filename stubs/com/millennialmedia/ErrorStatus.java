// Stand-in for the ad SDK (no registry serves it): why a request, load or show failed, logged as
// an error when it is made.
package com.millennialmedia;

import android.util.Log;

public class ErrorStatus {

    private final String description;

    ErrorStatus(String description) {
        this.description = description;
        MMLog.log(Log.ERROR, description);
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + description;
    }
}
