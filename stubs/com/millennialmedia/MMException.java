// Stand-in for the ad SDK (no registry serves it): the exception its calls throw.
package com.millennialmedia;

public class MMException extends Exception {

    public MMException(String message) {
        super(message);
    }
}
