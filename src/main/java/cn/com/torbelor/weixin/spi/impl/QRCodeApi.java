/*
 * Obtains parameterised QR codes from the Weixin API and saves them as JPEG files, and also
 * encodes and decodes QR images locally with ZXing. The temporary and permanent entry points
 * differ only in the action name they pass to the retry wrapper. The wrapper calls the
 * single-attempt method, which posts a ticket request and hands the ticket to a private downloader
 * that saves the image. Each result comes back in a QRCodeBean whose errcode is 0 on success.
 */
package cn.com.torbelor.weixin.spi.impl;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.spi.QRCodeBean;
import cn.com.torbelor.entity.weixin.spi.UrlQrcodeBean;
import cn.com.torbelor.weixin.spi.WeixinApi;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import cn.com.torbelor.weixin.spi.util.QrcodeUtil;
import cn.com.torbelor.weixin.util.WebUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sxit.SXITSleeper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * @description：二维码接口
 */
public class QRCodeApi extends WeixinApi {

	/** 获取二维码ticket */
	public static final String API_GET_QRCODE_TICKET = "weixin_api_get_qrcode_ticket";

	/** 通过ticket获取二维码图片 */
	public static final String API_GET_QRCODE_IMG_BY_TICKET = "weixin_api_get_qrcode_img_by_ticket";

	/** 永久二维码 */
	public static final String API_QRCODE_ACTION_QR_LIMIT_SCENE = "QR_LIMIT_SCENE";

	/** 临时二维码 */
	public static final String API_QRCODE_ACTION_QR_SCENE = "QR_SCENE";

	/** 获取Ticket参数: action_name */
	public static final String ACTION_NAME = "action_name";

	public static final Log LOG = LogFactory.getLog(QRCodeApi.class);

	/**
	 * 微信生成带参数的临时二维码
	 *
	 * @param enterpriseAccount
	 *            公众账号
	 * @param qrcodeId
	 *            二维码id
	 * @param saveDir
	 *            图片保存地址
	 * @return
	 */
	public static QRCodeBean downloadTempQrcodeByWeixinApi(
			EnterpriseAccount enterpriseAccount, int qrcodeId, String saveDir) {
		return downloadQrcodeByWeixinApi(enterpriseAccount,
				API_QRCODE_ACTION_QR_SCENE, qrcodeId, saveDir);
	}

	/**
	 * 微信生成带参数的永久二维码
	 *
	 * @param enterpriseAccount
	 *            公众账号
	 * @param qrcodeId
	 *            二维码id
	 * @param saveDir
	 *            图片保存地址
	 * @return
	 */
	public static QRCodeBean downloadPerpetualQrcodeByWeixinApi(
			EnterpriseAccount enterpriseAccount, int qrcodeId, String saveDir) {
		return downloadQrcodeByWeixinApi(enterpriseAccount,
				API_QRCODE_ACTION_QR_LIMIT_SCENE, qrcodeId, saveDir);
	}

	/**
	 * 生成二维码，失败时重试，多次失败后重新获取凭证
	 *
	 * @param enterpriseAccount
	 * @param actionName
	 * @param qrcodeId
	 * @param saveDir
	 * @return
	 */
	protected static QRCodeBean downloadQrcodeByWeixinApi(
			EnterpriseAccount enterpriseAccount, String actionName,
			int qrcodeId, String saveDir) {
		// The first attempt runs before the loop, so a success costs one request; on failure the
		// loop allows up to four more attempts, five in all.
		QRCodeBean bean = doDownloadQrcodeByWeixinApi(enterpriseAccount,
				actionName, qrcodeId, saveDir);
		if (bean.getErrcode() == 0) {
			return bean;
		}
		for (int i = 0; i < 4; i++) {
			// Only the third and fourth retries (i = 2 and 3) react to the last error code:
			// ACCESS_TOKEN_ERROR or ACCESS_TOKEN_TIMEOUT calls requestCertification before the
			// next attempt, and other codes just retry. For example, a timed-out token fails
			// attempts one to three, is renewed before attempt four, and that attempt can then
			// succeed.
			if (i >= 2) {
				switch (bean.getErrcode()) {
				case SYSTEM_BUSY:
					break;
				case SUCCES:
					break;
				case ACCESS_TOKEN_ERROR:
					requestCertification(enterpriseAccount);
					break;
				case ACCESS_TOKEN_TIMEOUT:
					requestCertification(enterpriseAccount);
					break;
				default:
					break;
				}
			}
			// Pauses with SXITSleeper.sleep(200L) before every retry; the bean from the last
			// attempt is returned whether or not it succeeded.
			SXITSleeper.sleep(200L);
			bean = doDownloadQrcodeByWeixinApi(enterpriseAccount, actionName,
					qrcodeId, saveDir);
			if (bean.getErrcode() == 0) {
				break;
			}
		}
		return bean;
	}

	/**
	 * 微信生成带参数的二维码
	 *
	 * @param enterpriseAccount
	 *            公众账号
	 * @param actionName
	 *            二维码类型
	 * @param qrcodeId
	 *            二维码id
	 * @param saveDir
	 *            图片保存地址
	 * @return
	 */
	protected static QRCodeBean doDownloadQrcodeByWeixinApi(
			EnterpriseAccount enterpriseAccount, String actionName,
			int qrcodeId, String saveDir) {
		QRCodeBean bean = new QRCodeBean();
		// A missing token returns ACCESS_TOKEN_GET_ERROR without any HTTP call.
		String token = getToken(enterpriseAccount);
		if (StringUtils.isEmpty(token)) {
			bean.setErrcode(ACCESS_TOKEN_GET_ERROR);
			bean.setErrmsg("没获取到access_token!");
			return bean;
		}
		String url = MessageFormat.format(sysConfig
				.getString(API_GET_QRCODE_TICKET), token);
		HttpPost request = new HttpPost(url);
		try {
			// Builds {"action_name": actionName, "action_info": {"scene": {"scene_id":
			// qrcodeId}}}.
			JSONObject actionInfo = new JSONObject();
			JSONObject scene = new JSONObject();
			JSONObject requestJson = new JSONObject();
			scene.put("scene_id", qrcodeId);
			actionInfo.put("scene", scene);
			requestJson.put(ACTION_NAME, actionName);
			requestJson.put("action_info", actionInfo);
			LOG.info("获取Ticket请求json: " + requestJson.toString());
			request.setEntity(new StringEntity(requestJson.toString(),
					"UTF-8"));
			HttpResponse response = clientMgr.service(request);
			JSONObject jsonObject = JSONObject.fromObject(clientMgr
					.getContent(response));
			// A reply without errcode counts as success and must then carry a ticket.
			if (jsonObject.get("errcode") == null) {
				// The relative path starts with a slash, so saveDir is joined without a separator:
				// account id 7 and qrcodeId 1 give saveDir + "/download/qrcode/7/1.jpg". A later
				// call for the same pair overwrites that file.
				bean.setQrcodeImg("/download/qrcode/" + enterpriseAccount.getId() + "/" + qrcodeId
						+ ".jpg");
				File saveFile = new File(saveDir + bean.getQrcodeImg());
				bean.setAccount(String.valueOf(enterpriseAccount.getId()));
				bean.setQrcodeId(qrcodeId);
				if (!saveFile.getParentFile().exists()) {
					saveFile.getParentFile().mkdirs();
				}
				bean = downloadQrcodeByTicket(enterpriseAccount, jsonObject
						.getString("ticket"), bean, saveFile);
			} else {
				bean.setErrcode(jsonObject.getInt("errcode"));
				bean.setErrmsg(jsonObject.getString("errmsg"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			bean.setErrcode(-100);
			bean.setErrmsg("系统错误");
			return bean;
		} finally {
			clientMgr.releaseConnection(request);
		}
		return bean;
	}

	/**
	 * Puts the ticket into the configured URL as {0} and lets WebUtil.getResponseReslut write the
	 * image to saveFile. An errcode in the returned JSON is copied onto the bean that was passed
	 * in; otherwise the bean keeps the paths the caller set.
	 */
	private static QRCodeBean downloadQrcodeByTicket(
			EnterpriseAccount enterpriseAccount, String ticket,
			QRCodeBean qrCodeBean, File saveFile) {
		String url = MessageFormat.format(sysConfig
				.getString(API_GET_QRCODE_IMG_BY_TICKET), ticket);
		HttpRequestBase request = null;
		try {
			JSONObject responseReslut = WebUtil.getResponseReslut(clientMgr,
					url, saveFile);
			Number errcode = (Number) responseReslut.get("errcode");
			if (errcode != null) {
				qrCodeBean.setErrcode(errcode.intValue());
				qrCodeBean.setErrmsg(responseReslut.getString("errmsg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			qrCodeBean.setErrcode(-100);
			qrCodeBean.setErrmsg("系统错误");
			return qrCodeBean;
		} finally {
			clientMgr.releaseConnection(request);
		}
		return qrCodeBean;
	}

	/**
	 * @param content
	 *            链接内容
	 * @return
	 */
	public static BufferedImage genrateTempUrlQrcode(String content) {
		// Builds the image in memory without saving it, and returns null when encoding fails.
		try {
			// 内容所使用编码
			String charset = "GBK";// "ISO-8859-1"等
			// Turns the text into GBK bytes and wraps each byte as one ISO-8859-1 character. The
			// writer encodes ISO-8859-1 by default, so it places the GBK bytes into the code
			// unchanged.
			content = new String(content.getBytes(charset), "iso-8859-1");
			QRCodeWriter writer = new QRCodeWriter();
			int size = 430;// 图片大小
			BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE,
					size, size);
			return QrcodeUtil.toBufferedImage(bitMatrix);
		} catch (Exception e) {
			LOG.error("生成二维码失败！", e);
		}
		return null;
	}

	/**
	 * @param seedid
	 *            种子id
	 * @param url
	 *            链接内容
	 * @param saveDir
	 *            图片保存地址
	 * @return
	 */
	public static UrlQrcodeBean genrateUrlQrcode(String seedid, String url,
			String saveDir) {
		// The bean is returned with its path, URL and seed id even if encoding fails, because
		// failures are only logged. Seed id abc gives saveDir + "/download/urlQrcode/abc.jpg".
		UrlQrcodeBean qrcodeBean = new UrlQrcodeBean();
		qrcodeBean.setQrcodeImg("/download/urlQrcode/" + seedid + ".jpg");
		qrcodeBean.setUrl(url);
		qrcodeBean.setSeedid(seedid);
		File saveFile = new File(saveDir + qrcodeBean.getQrcodeImg());
		if (!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}
		try {
			// 内容所使用编码
			String charset = "GBK";// "ISO-8859-1"等
			url = new String(url.getBytes(charset), "iso-8859-1");
			QRCodeWriter writer = new QRCodeWriter();
			int size = 430;// 图片大小
			BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE,
					size, size);
			// Writes a JPEG; QrcodeUtil throws IOException if no writer supports the format.
			QrcodeUtil.writeToFile(bitMatrix, "jpg", saveFile);
		} catch (Exception e) {
			LOG.error("生成二维码失败！", e);
		}
		return qrcodeBean;
	}

	/**
	 * @param saveFile
	 * @return
	 */
	public static Result parseQrcode(File saveFile) {
		// Returns null after logging any failure, such as an unreadable image or no code found.
		Result result = null;
		try {
			QRCodeReader reader = new QRCodeReader();
			BufferedImage image = ImageIO.read(saveFile);
			BufferedImageLuminanceSource source = new BufferedImageLuminanceSource(
					image);
			HybridBinarizer binarizer = new HybridBinarizer(source);
			BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
			result = reader.decode(binaryBitmap);
		} catch (Exception e) {
			LOG.error("解析二维码失败！", e);
		}
		return result;
	}

}
