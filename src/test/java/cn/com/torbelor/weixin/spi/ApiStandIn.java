package cn.com.torbelor.weixin.spi;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.weixin.TestDb;
import cn.com.torbelor.weixin.stub.WeixinApiStub;

/**
 * The WeChat API stand-in started once in-process on a free port, with the settings of the test
 * database pointed at it, and the account and fans of its example data.
 */
public class ApiStandIn {

	public static final String APPID = "wx5c1a3f8e2b7d4960";
	public static final String SECRET = "3b9e0d6c4a2f8e1b7c5d9a0e6f3b2c1d";
	public static final String FAN1 = "oXk2t0aLq9Z1mP4rB7wC3dE5fG6h", FAN2 = "oXk2t0bMr8Y2nQ5sC8xD4eF6gH7i", FAN3 = "oXk2t0cNs7X3oR6tD9yE5fG7hI8j";

	private static WeixinApiStub stub;

	/** Starts the stand-in (once), recreates the test database and loads its settings. */
	public static synchronized WeixinApiStub start() throws Exception {
		if (stub == null) {
			stub = WeixinApiStub.start(0, "stubs/weixin-api/example-data.json");
		}
		TestDb.recreate();
		TestDb.pointApiAt(stub.base());
		TestDb.loadSettings();
		return stub;
	}

	/** The example account under a name of its own, so no token cached by an earlier run is used. */
	public static EnterpriseAccount account() {
		EnterpriseAccount account = new EnterpriseAccount();
		account.setId(7L);
		account.setAccount("test" + System.nanoTime());
		account.setAppId(APPID);
		account.setAppSecret(SECRET);
		return account;
	}
}
