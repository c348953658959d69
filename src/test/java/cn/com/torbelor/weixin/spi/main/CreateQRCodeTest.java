package cn.com.torbelor.weixin.spi.main;

import static org.junit.Assert.assertTrue;

import cn.com.torbelor.weixin.TestDb;
import cn.com.torbelor.weixin.spi.ApiStandIn;
import cn.com.torbelor.weixin.spi.impl.QRCodeApi;
import cn.com.torbelor.weixin.spi.util.QrcodeUtil;
import cn.com.torbelor.weixin.stub.WeixinApiStub;
import cn.com.torbelor.weixin.system.SystemConfig;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateQRCodeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void permanentQrcodesAreCreatedForAnAccountOfTheDatabase() throws Exception {
		WeixinApiStub stub = ApiStandIn.start();
		// A name of its own, so no token cached by an earlier run is used (createQRCode does not retry).
		String account = "qr" + System.nanoTime();
		// Account id 95 becomes the folder of the saved images read below.
		TestDb.exec("INSERT INTO wz_weixin_public_account (account_id, account, account_name, app_id, app_secret, token) VALUES (95, ?, '测试号', ?, ?, 'token95')",
				account, ApiStandIn.APPID, ApiStandIn.SECRET);
		// CreateQRCode loads the settings from the database itself.
		SystemConfig.getInstance().setConfig(QRCodeApi.API_GET_QRCODE_TICKET, null);
		CreateQRCode creator = new CreateQRCode();
		creator.createQRCode(account, "QR_LIMIT_SCENE", 1, tmp.getRoot().getPath());
		creator.createQRCode(account, "QR_LIMIT_SCENE", 2, tmp.getRoot().getPath());
		for (int id = 1; id <= 2; id++) {
			String text = QrcodeUtil.decodeQRCodeImage(new File(tmp.getRoot(), "download/qrcode/95/" + id + ".jpg").getPath(), null);
			assertTrue(text, text.startsWith(stub.base() + "/q/"));
		}
	}
}
