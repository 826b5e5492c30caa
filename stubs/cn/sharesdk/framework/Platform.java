// Plain stand-in for ShareSDK (cn.sharesdk, not served here; QQ/WeChat sign-in and sharing are not
// rebuilt). authorize() completes at once for a fixed platform user of this platform (its id, name,
// icon and gender land in getDb()), share() completes; both answer through the
// PlatformActionListener on the main thread. Nothing leaves the device.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String titleUrl;
        private String url;
        private int shareType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }

    private final String name;
    private final String userName;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean sso = true;
    private ShareParams lastShare;

    protected Platform(String name, String userName) {
        this.name = name;
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /**
     * The flag is stored but authorize() never reads it, so authorize() does the same with either
     * value; in ShareSDK, true turns off client (SSO) sign-in in favour of web sign-in.
     */
    public void SSOSetting(boolean disable) {
        sso = !disable;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** Signs in the platform user of this platform; the same user each time. */
    public void authorize() {
        // ShareSDK signs in through the platform's app or web page and may end in onError or
        // onCancel; here only onComplete is called, the id is fixed per platform name, and only
        // the token changes per call.
        String userId = UUID.nameUUIDFromBytes(("sharesdk-user:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        db.set(userId, userName, "", "m", token);
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", userId);
        res.put("nickname", userName);
        res.put("gender", "m");
        complete(ACTION_AUTHORIZING, res);
    }

    public void share(ShareParams params) {
        lastShare = params;
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    /** Stand-in: what the last share() sent, for tests. */
    public ShareParams getLastShareParams() {
        return lastShare;
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }
}
