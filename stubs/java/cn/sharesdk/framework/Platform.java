// Stand-in for the share/sign-in SDK: a platform account that is authorised locally, no service is contacted.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private final Db db = new Db();
	private boolean ssoDisabled;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		db.platformNname = name;
	}

	public boolean isAuthValid() {
		return db.token != null;
	}

	public void SSOSetting(boolean disabled) {
		this.ssoDisabled = disabled;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** 本地授权：生成用户id与token，并回调onComplete */
	public void authorize() {
		// Unlike the real SDK, which authorises through the platform's own service, this authorize
		// checks no account at all.
		db.userId = name + "_user";
		db.token = UUID.randomUUID().toString();
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("userId", db.userId);
			res.put("token", db.token);
			listener.onComplete(this, ACTION_AUTHORIZING, res);
		}
	}

	public void removeAccount(boolean clear) {
		db.userId = null;
		db.token = null;
	}

	public Db getDb() {
		return db;
	}

	/** 授权信息 */
	public static class Db {
		private String userId;
		private String token;
		private String platformNname;

		public String getUserId() {
			return userId;
		}

		public String getToken() {
			return token;
		}

		public String getPlatformNname() {
			return platformNname;
		}
	}
}
