// Plain stand-in for the RongCloud IM lib (io.rong.imlib, not served here; the IM service is not
// rebuilt): the callback types and error codes that the app's RongIM calls use.
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        /** The stand-in never fails; this is the only code. */
        UNKNOWN(-1, "unknown");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the connected user id. */
    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }
}
