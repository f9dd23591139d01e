// Stand-in for the RongCloud IM SDK (not served by any registry): only the callback and error types
// that RongIM.connect uses; no IM server is reached.
package io.rong.imlib;

public class RongIMClient {
    public enum ErrorCode {
        UNKNOWN
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
