// Stand-in for the sign-in/share SDK's DialogError: a dialog that could not be shown or loaded.
package com.library.directed.android.share;

public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
