/* Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), part of an ad
 * service: no server, no form. The consent answer is what a test sets in ConsentInformation
 * (by default "consent not required", so ads may be requested). */
package com.google.android.ump;

public class FormError {

    public final int errorCode;
    public final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
