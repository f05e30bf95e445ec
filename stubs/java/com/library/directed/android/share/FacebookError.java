// Stand-in for the sign-in/share SDK's FacebookError: an error the service reports.
package com.library.directed.android.share;

public class FacebookError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
