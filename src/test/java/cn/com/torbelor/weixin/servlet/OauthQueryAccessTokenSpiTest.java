/*
 * Runs OauthQueryAccessTokenSpi against the local API stub that ApiStandIn starts. The stub's
 * authorize endpoint hands out a code for a chosen fan, the code is exchanged for an access token,
 * and the refresh token then obtains a new one. A second exchange of the same code must fail with
 * errcode 40029.
 */
package cn.com.torbelor.weixin.servlet;

import static cn.com.torbelor.weixin.spi.ApiStandIn.APPID;
import static cn.com.torbelor.weixin.spi.ApiStandIn.FAN2;
import static cn.com.torbelor.weixin.spi.ApiStandIn.SECRET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.com.torbelor.weixin.spi.ApiStandIn;
import cn.com.torbelor.weixin.stub.WeixinApiStub;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

public class OauthQueryAccessTokenSpiTest {

	private static WeixinApiStub stub;

	@BeforeClass
	public static void start() throws Exception {
		stub = ApiStandIn.start();
	}

	/** The code the authorize page hands to the redirect_uri for the fan. */
	private static String authorize(String openid) throws Exception {
		// The openid parameter tells the stub which fan signs in.
		HttpURLConnection c = (HttpURLConnection) new URL(stub.base() + "/connect/oauth2/authorize?appid=" + APPID + "&redirect_uri="
				+ URLEncoder.encode("http://127.0.0.1:8080/oauth?accountid=7", "UTF-8") + "&state=wwc&openid=" + openid).openConnection();
		// Redirects are not followed, so the Location header can be read; the regex keeps only the
		// code value from it.
		c.setInstanceFollowRedirects(false);
		return c.getHeaderField("Location").replaceAll(".*code=([^&]+).*", "$1");
	}

	@Test
	public void codeIsExchangedOnceAndTheTokenRefreshed() throws Exception {
		String code = authorize(FAN2);
		AccessTokenBean first = OauthQueryAccessTokenSpi.getOauthAccessToken(APPID, SECRET, code);
		assertEquals(0, first.getErrcode());
		assertEquals(FAN2, first.getOpenid());

		assertEquals(40029, OauthQueryAccessTokenSpi.getOauthAccessToken(APPID, SECRET, code).getErrcode());

		AccessTokenBean refreshed = OauthQueryAccessTokenSpi.getOauthAccessTokeByRefreshToken(APPID, first.getRefresh_token());
		assertEquals(0, refreshed.getErrcode());
		assertEquals(FAN2, refreshed.getOpenid());
		// Refreshing yields a new token for the same fan.
		assertNotEquals(first.getAccess_token(), refreshed.getAccess_token());
	}
}
