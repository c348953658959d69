package cn.com.torbelor.weixin.spi;

import static org.junit.Assert.*;

import cn.com.torbelor.entity.weixin.spi.UrlQrcodeBean;
import cn.com.torbelor.weixin.entity.TweixMap;
import cn.com.torbelor.weixin.service.MapDistance;
import cn.com.torbelor.weixin.spi.impl.QRCodeApi;
import cn.com.torbelor.weixin.spi.util.QrcodeUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class QrcodeAndMapTest {

	@Test
	public void urlQrcodeIsWrittenAndReadBack() throws Exception {
		String dir = Files.createTempDirectory("qr").toString();
		UrlQrcodeBean bean = QRCodeApi.genrateUrlQrcode("s1", "http://a.b/seed?id=1", dir);
		File file = new File(dir + bean.getQrcodeImg());
		assertEquals("/download/urlQrcode/s1.jpg", bean.getQrcodeImg());
		assertEquals("http://a.b/seed?id=1", QRCodeApi.parseQrcode(file).getText());
		assertEquals("http://a.b/seed?id=1", QrcodeUtil.decodeQRCodeImage(file.getPath(), null));
		assertNull(QRCodeApi.parseQrcode(new File(dir, "none.jpg")));
		assertEquals("", QrcodeUtil.decodeQRCodeImage(dir + "/none.jpg", null));
		assertNotNull(QRCodeApi.genrateTempUrlQrcode("http://a.b/t"));
	}

	@Test
	public void pointsAreSortedByDistance() {
		List<TweixMap> maps = new ArrayList<TweixMap>();
		maps.add(new TweixMap(1L, "120.30", "30.30", "far"));
		maps.add(new TweixMap(2L, "120.11", "30.11", "near"));
		maps.add(new TweixMap(3L, "120.20", "30.20", "mid"));
		List<TweixMap> sorted = MapDistance.pointsDistanceShorTest(maps, "120.10", "30.10");
		assertEquals("near", sorted.get(0).getAddress());
		assertEquals("mid", sorted.get(1).getAddress());
		assertEquals("far", sorted.get(2).getAddress());
		assertTrue(sorted.get(0).getDistance() < 2 && sorted.get(0).getDistance() > 1);
	}
}
