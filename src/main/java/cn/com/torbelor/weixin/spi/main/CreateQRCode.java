/*
 * Command-line driver that starts a Spring context, copies system parameters into SystemConfig,
 * and requests Weixin QR codes for an account found by its account string. The constructor has to
 * run first, because it sets the shared static context, fetches the service and loads the
 * parameters before any request is made.
 */
package cn.com.torbelor.weixin.spi.main;

import cn.com.torbelor.entity.weixin.common.EnterpriseAccount;
import cn.com.torbelor.entity.weixin.spi.QRCodeBean;
import cn.com.torbelor.weixin.entity.TSystemParamsBean;
import cn.com.torbelor.weixin.service.WeixinEnginService;
import cn.com.torbelor.weixin.spi.impl.QRCodeApi;
import cn.com.torbelor.weixin.system.SystemConfig;

import com.sxit.entity.weixin.WzWeixinPublicAccount;

import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CreateQRCode extends QRCodeApi {

	/**
	 * Static, and replaced each time an instance is built, since the constructor calls initialize.
	 */
	protected static ClassPathXmlApplicationContext ctx;

	private WeixinEnginService weixinService;
	
	public static void initialize() {
		ctx = new ClassPathXmlApplicationContext("classpath:config/spring-default.xml");
	}
	
	/**
	 * clazz only fixes the return type; the bean is looked up by name and cast unchecked.
	 */
	protected <T> T getBean(String beanName, Class<T> clazz){
		return (T) ctx.getBean(beanName);
	}
	
	public CreateQRCode() {
		initialize();
		this.weixinService = getBean("weixinEnginService", WeixinEnginService.class);
		loadSystemConfig();
	}

	/** 
	 *临时二维码(QR_SCENE) 或者永久二维码(QR_LIMIT_SCENE)
	 *调用 QRCodeApi.doDownloadQrcodeByWeixinApi 生成
	 * */
	
	public void createQRCode(String account, String action_name, int scene_id, String download_path) {
		// Calls the single-attempt method directly, so there is no retry or token renewal here,
		// and the result is only logged.
		QRCodeBean qrcodeBean = doDownloadQrcodeByWeixinApi(copyFrom(weixinService.searchWeixinPublicAccountByAccount(account)), action_name, scene_id, download_path);
		log.info("status : " + qrcodeBean.getStatus() + " errorMessage : " + qrcodeBean.getErrmsg());
	}

	/**
	 * Copies the fields one to one, except that returnMenuKey becomes backRootKeyword and the
	 * description is stored both as desc and as the "desc" attribute.
	 */
	private EnterpriseAccount copyFrom(WzWeixinPublicAccount WzWeixinAccount) {
		EnterpriseAccount account = new EnterpriseAccount();
		account.setId(WzWeixinAccount.getAccountId());
		account.setType(WzWeixinAccount.getType());
		account.setAccount(WzWeixinAccount.getAccount());
		account.setAccountName(WzWeixinAccount.getAccountName());
		account.setAccountPassword(WzWeixinAccount.getAccountPassword());
		account.setWelcomeKey(WzWeixinAccount.getWelcomeKey());
		account.setDefaultKey(WzWeixinAccount.getDefaultKey());
		account.setAppId(WzWeixinAccount.getAppId());
		account.setAppSecret(WzWeixinAccount.getAppSecret());
		account.setToken(WzWeixinAccount.getToken());
		account.setProfileId(WzWeixinAccount.getProfileId());
		account.setBackRootKeyword(WzWeixinAccount.getReturnMenuKey());
		account.setStatus(WzWeixinAccount.getStatus());
		account.setDesc(WzWeixinAccount.getDescription());
		account.setAttribute("desc", WzWeixinAccount.getDescription());
		return account;
	}
	
	public void loadSystemConfig() {
		try {
			List<TSystemParamsBean> list = weixinService.querySystemParams();
			String paramsName;
			for (TSystemParamsBean systemParamsBean : list) {
				paramsName = systemParamsBean.getParamsName();
				// Names are lowercased before they are stored, so lookups need lowercase keys;
				// rows without a name are skipped.
				if (paramsName != null) {
					SystemConfig.getInstance().setConfig(paramsName.toLowerCase(), systemParamsBean.getParamsValue());
				}
			}
		} catch (Exception e) {
			// A failure is printed and swallowed, which keeps whatever parameters were stored
			// before it.
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		// Requests permanent codes for scene ids 1 and 2 of one account.
		CreateQRCode qrcode = new CreateQRCode();
		// 永久 二维码
		qrcode.createQRCode("95", "QR_LIMIT_SCENE", 1, "E:\\test");
		qrcode.createQRCode("95", "QR_LIMIT_SCENE", 2, "E:\\test");
	}
}
