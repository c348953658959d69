package cn.com.torbelor.weixin.spi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.spi.QRCodeBean;
import cn.com.torbelor.entity.weixin.spi.UrlQrcodeBean;
import cn.com.torbelor.weixin.spi.ApiStandIn;
import cn.com.torbelor.weixin.spi.util.QrcodeUtil;
import cn.com.torbelor.weixin.stub.WeixinApiStub;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QRCodeApiTest {

	private static WeixinApiStub stub;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final EnterpriseAccount account = ApiStandIn.account();

	@BeforeClass
	public static void start() throws Exception {
		stub = ApiStandIn.start();
	}

	@Test
	public void parameterQrcodesAreSavedAndReadBack() {
		String dir = tmp.getRoot().getPath();
		QRCodeBean temp = QRCodeApi.downloadTempQrcodeByWeixinApi(account, 5, dir);
		assertEquals(0, temp.getErrcode());
		// 7 is the account id that ApiStandIn.account sets and 5 is the scene id. The path is
		// relative to dir, so the next line joins the two.
		assertEquals("/download/qrcode/7/5.jpg", temp.getQrcodeImg());
		String tempUrl = QRCodeApi.parseQrcode(new File(dir, temp.getQrcodeImg())).getText();
		assertTrue(tempUrl.startsWith(stub.base() + "/q/"));

		QRCodeBean perpetual = QRCodeApi.downloadPerpetualQrcodeByWeixinApi(account, 6, dir);
		assertEquals(0, perpetual.getErrcode());
		String perpetualUrl = QRCodeApi.parseQrcode(new File(dir, "download/qrcode/7/6.jpg")).getText();
		assertTrue(perpetualUrl.startsWith(stub.base() + "/q/"));
		assertNotEquals(tempUrl, perpetualUrl);

		EnterpriseAccount wrongSecret = ApiStandIn.account();
		wrongSecret.setAppSecret("wrong");
		assertEquals(30001, QRCodeApi.downloadTempQrcodeByWeixinApi(wrongSecret, 5, dir).getErrcode());
	}

	@Test
	public void urlQrcodesHoldTheirUrl() throws Exception {
		String url = "http://127.0.0.1:8080/seed?id=s1";
		UrlQrcodeBean bean = QRCodeApi.genrateUrlQrcode("s1", url, tmp.getRoot().getPath());
		// The image is named after the seed id s1.
		assertEquals("/download/urlQrcode/s1.jpg", bean.getQrcodeImg());
		assertEquals(url, QrcodeUtil.decodeQRCodeImage(tmp.getRoot().getPath() + bean.getQrcodeImg(), null));

		File file = new File(tmp.getRoot(), "temp.png");
		ImageIO.write(QRCodeApi.genrateTempUrlQrcode("http://127.0.0.1:8080/t"), "png", file);
		assertEquals("http://127.0.0.1:8080/t", QRCodeApi.parseQrcode(file).getText());
		// A missing file gives null from parseQrcode and an empty string from decodeQRCodeImage.
		assertNull(QRCodeApi.parseQrcode(new File(tmp.getRoot(), "none.jpg")));
		assertEquals("", QrcodeUtil.decodeQRCodeImage(tmp.getRoot().getPath() + "/none.jpg", null));
	}
}
