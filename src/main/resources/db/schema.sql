-- Schema and seed rows of the weixin database (MariaDB, utf8mb4).
-- Load: mariadb -uroot -e "CREATE DATABASE weixin DEFAULT CHARACTER SET utf8mb4"; mariadb -uroot weixin < src/main/resources/db/schema.sql

CREATE TABLE t_system_params (
  params_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  params_name VARCHAR(100) NOT NULL,
  params_value VARCHAR(500),
  remark VARCHAR(200)
) DEFAULT CHARSET=utf8mb4;

-- The API addresses point at the WeChat API stand-in (stubs/weixin-api); production writes the real ones here.
INSERT INTO t_system_params (params_name, params_value, remark) VALUES
('memcached_addr', '127.0.0.1:11211', 'memcached server; the in-process map is used when it does not answer'),
('session_timeout', '7200', 'user session timeout in seconds'),
('isAllRoot', '0', '1: every message starts at the root menu'),
('image_server_addr', 'http://127.0.0.1:8080/', 'prefix of relative picture paths in news replies'),
('sys_fix_params', '0', 'links in replies get openid and accountid'),
('filepath', 'http://127.0.0.1:8080/', 'file server prefix of WeiXinDefaultPlugin'),
('wxpath', 'http://127.0.0.1:8080', 'public web address of this application'),
('weixin_api_get_access_token', 'http://127.0.0.1:18080/cgi-bin/token?grant_type=client_credential&appid={0}&secret={1}', NULL),
('weixin_api_create_customer_menu', 'http://127.0.0.1:18080/cgi-bin/menu/create?access_token={0}', NULL),
('weixin_api_delete_customer_menu', 'http://127.0.0.1:18080/cgi-bin/menu/delete?access_token={0}', NULL),
('weixin_api_upload_media', 'http://127.0.0.1:18080/cgi-bin/media/upload', 'the token goes as a form field'),
('weixin_api_download_media', 'http://127.0.0.1:18080/cgi-bin/media/get?access_token={0}&media_id={1}', NULL),
('weixin_api_get_userinfo', 'http://127.0.0.1:18080/cgi-bin/user/info?access_token={0}&openid={1}&lang=zh_CN', NULL),
('weixin_api_get_userinfo_list', 'http://127.0.0.1:18080/cgi-bin/user/get?access_token={0}&next_openid={1}', NULL),
('weixin_api_send_message', 'http://127.0.0.1:18080/cgi-bin/message/custom/send?access_token={0}', NULL),
('weixin_api_send_template_message', 'http://127.0.0.1:18080/cgi-bin/message/template/send?access_token={0}', NULL),
('weixin_api_create_group', 'http://127.0.0.1:18080/cgi-bin/groups/create?access_token={0}', NULL),
('weixin_api_query_group', 'http://127.0.0.1:18080/cgi-bin/groups/get?access_token={0}', NULL),
('weixin_api_query_user_group', 'http://127.0.0.1:18080/cgi-bin/groups/getid?access_token={0}', NULL),
('weixin_api_modify_group', 'http://127.0.0.1:18080/cgi-bin/groups/update?access_token={0}', NULL),
('weixin_api_move_user_group', 'http://127.0.0.1:18080/cgi-bin/groups/members/update?access_token={0}', NULL),
('weixin_api_upload_news', 'http://127.0.0.1:18080/cgi-bin/media/uploadnews?access_token={0}', NULL),
('weixin_api_send_message_all_by_group', 'http://127.0.0.1:18080/cgi-bin/message/mass/sendall?access_token={0}', NULL),
('weixin_api_send_message_by_openid', 'http://127.0.0.1:18080/cgi-bin/message/mass/send?access_token={0}', NULL),
('weixin_api_delete_message', 'http://127.0.0.1:18080/cgi-bin/message/mass/delete?access_token={0}', NULL),
('weixin_api_preview_message', 'http://127.0.0.1:18080/cgi-bin/message/mass/preview?access_token={0}', NULL),
('weixin_api_add_material', 'http://127.0.0.1:18080/cgi-bin/material/add_material', 'the token goes as a form field'),
('weixin_api_add_news', 'http://127.0.0.1:18080/cgi-bin/material/add_news?access_token={0}', NULL),
('weixin_api_get_qrcode_ticket', 'http://127.0.0.1:18080/cgi-bin/qrcode/create?access_token={0}', NULL),
('weixin_api_get_qrcode_img_by_ticket', 'http://127.0.0.1:18080/cgi-bin/showqrcode?ticket={0}', NULL),
('get_oauth_access_token_interfaces_url', 'http://127.0.0.1:18080/sns/oauth2/access_token?appid={0}&secret={1}&code={2}&grant_type=authorization_code', NULL),
('get_oauth_refresh_access_token_interfaces_url', 'http://127.0.0.1:18080/sns/oauth2/refresh_token?appid={0}&grant_type=refresh_token&refresh_token={1}', NULL);

-- Public accounts. type: 0 WeChat, 1 Weibo (assembles carry the same type); status 1 in use.
CREATE TABLE wz_weixin_public_account (
  account_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  account VARCHAR(100) NOT NULL,
  account_name VARCHAR(100),
  account_password VARCHAR(100),
  welcome_key VARCHAR(100),
  default_key VARCHAR(100),
  app_id VARCHAR(100),
  app_secret VARCHAR(100),
  token VARCHAR(100),
  profile_id BIGINT,
  return_menu_key VARCHAR(50),
  status INT NOT NULL DEFAULT 1,
  type INT NOT NULL DEFAULT 0,
  description VARCHAR(1000),
  plugin_key VARCHAR(50),
  new_add INT NOT NULL DEFAULT 0,
  followers_count INT NOT NULL DEFAULT 0,
  UNIQUE KEY uk_account (account)
) DEFAULT CHARSET=utf8mb4;

-- Dialogue tree of an account; parent_id -1 is the root level. Children are listed by sort_no, then id.
CREATE TABLE wz_weixin_assemble (
  assemble_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  account_id BIGINT NOT NULL,
  parent_id BIGINT NOT NULL DEFAULT -1,
  type INT NOT NULL DEFAULT 0,
  name VARCHAR(100),
  msg_key VARCHAR(100),
  plugin_key VARCHAR(50),
  plugin_params VARCHAR(500),
  message_key VARCHAR(100),
  instruction_type INT,
  sort_no INT NOT NULL DEFAULT 0,
  KEY idx_assemble_parent (account_id, parent_id),
  KEY idx_assemble_key (msg_key)
) DEFAULT CHARSET=utf8mb4;

-- Custom menus (CLICK by msg_key, VIEW by url); parent_id -1 is a root menu.
CREATE TABLE wz_weixin_customer_menu (
  menu_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  account_id BIGINT NOT NULL,
  parent_id BIGINT NOT NULL DEFAULT -1,
  name VARCHAR(100),
  msg_key VARCHAR(100),
  url VARCHAR(500),
  plugin_key VARCHAR(50),
  plugin_params VARCHAR(500),
  message_key VARCHAR(100),
  instruction_type INT,
  sort_no INT NOT NULL DEFAULT 0,
  KEY idx_menu_account (account_id)
) DEFAULT CHARSET=utf8mb4;

-- Message library. type: text, image, voice, vedio, music, news; the articles of a news entry share its message_key.
CREATE TABLE wz_message_lib (
  message_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  message_key VARCHAR(100) NOT NULL,
  type VARCHAR(20) NOT NULL,
  title VARCHAR(200),
  content TEXT,
  description VARCHAR(1000),
  pic_url VARCHAR(500),
  url VARCHAR(500),
  status INT DEFAULT 1,
  KEY idx_lib_key (message_key)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE wz_message_category_ref (
  category_id INT NOT NULL,
  message_id INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- Interaction messages of an assemble or of a menu.
CREATE TABLE wz_weixin_message (
  message_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  assemble_id BIGINT,
  menu_id BIGINT,
  title VARCHAR(200),
  content TEXT,
  pic_url VARCHAR(500),
  url VARCHAR(500)
) DEFAULT CHARSET=utf8mb4;

-- Plugin registry: plugin_key -> AssembleNode class.
CREATE TABLE wz_weixin_plugin (
  plugin_key VARCHAR(50) PRIMARY KEY,
  plugin_name VARCHAR(100),
  plugin_class VARCHAR(200) NOT NULL,
  description VARCHAR(500)
) DEFAULT CHARSET=utf8mb4;

INSERT INTO wz_weixin_plugin (plugin_key, plugin_name, plugin_class, description) VALUES
('default', 'default', 'cn.com.torbelor.weixin.plugin.WeiXinDefaultPlugin', 'library reply, relative file paths get the filepath prefix'),
('yyt', 'business halls', 'cn.com.torbelor.weixin.plugin.WeiXinYYTPlugin', 'the two nearest halls for a location'),
('wifi', 'WiFi portal', 'cn.com.torbelor.weixin.plugin.YXWiFIPlugin', 'encrypted WiFi portal link'),
('yxcustomer', 'customer rooms', 'cn.com.torbelor.weixin.plugin.YxCustomerPlugin', 'bound customer and rooms'),
('customer', 'customer service', 'cn.com.torbelor.weixin.plugin.WeiXinCustomerPlugin', 'hands the dialogue to customer service'),
('qrcode', 'QR code subscribe', 'cn.com.torbelor.weixin.plugin.SubscribeQrCodePlugin', 'answer to a QR code scan or subscribe');

-- Fans. public_account holds the account_id.
CREATE TABLE wz_weixin_weifen (
  weifen_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  open_id VARCHAR(100) NOT NULL,
  public_account VARCHAR(50),
  nick_name VARCHAR(200),
  sex INT,
  city VARCHAR(100),
  country VARCHAR(100),
  province VARCHAR(100),
  language VARCHAR(50),
  head_image VARCHAR(500),
  subscribe INT,
  subscribe_time DATETIME,
  unsubscribe_time DATETIME,
  subscribe_times INT NOT NULL DEFAULT 0,
  unsubscribe_times INT NOT NULL DEFAULT 0,
  last_act_time DATETIME,
  UNIQUE KEY uk_weifen (open_id, public_account)
) DEFAULT CHARSET=utf8mb4;

-- Subscribe log. status: 1 subscribe, 0 unsubscribe.
CREATE TABLE wz_weixin_subscribe (
  subscribe_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  account_id BIGINT,
  open_id VARCHAR(100),
  status INT,
  create_time DATETIME
) DEFAULT CHARSET=utf8mb4;

-- Message log. direction: 1 incoming, 2 outgoing.
CREATE TABLE wz_weixin_message_log (
  log_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  enterprise_id VARCHAR(50),
  public_account_id VARCHAR(50),
  open_id VARCHAR(100),
  direction VARCHAR(10),
  type VARCHAR(20),
  biz_name VARCHAR(100),
  menu_name VARCHAR(100),
  msg_key VARCHAR(100),
  content TEXT,
  title VARCHAR(200),
  pic_url VARCHAR(500),
  url VARCHAR(500),
  description VARCHAR(1000),
  resource_type VARCHAR(10),
  send_status VARCHAR(10),
  log_time DATETIME,
  KEY idx_log_account (public_account_id, open_id)
) DEFAULT CHARSET=utf8mb4;

-- OAuth redirects: menukey -> page the user is sent to after login.
CREATE TABLE wz_weixin_oauth_redirect (
  redirect_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  account_id BIGINT NOT NULL,
  menukey INT NOT NULL DEFAULT 0,
  redirect_url VARCHAR(500),
  remark VARCHAR(200)
) DEFAULT CHARSET=utf8mb4;

-- Map points (business halls) with their coordinates.
CREATE TABLE t_weixin_map (
  mapid BIGINT AUTO_INCREMENT PRIMARY KEY,
  arercode VARCHAR(50),
  x VARCHAR(50),
  y VARCHAR(50),
  address VARCHAR(500),
  remark VARCHAR(500),
  ct_name VARCHAR(100),
  location_image VARCHAR(500)
) DEFAULT CHARSET=utf8mb4;

-- Customer bindings (openId -> customer) and the customers' rooms.
CREATE TABLE t_cst_auth (
  auth_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  cst_guid BIGINT NOT NULL,
  weixin_id VARCHAR(100) NOT NULL,
  KEY idx_cst_weixin (weixin_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_my_room (
  room_id BIGINT AUTO_INCREMENT PRIMARY KEY,
  cst_guid BIGINT NOT NULL,
  room_name VARCHAR(200),
  KEY idx_room_cst (cst_guid)
) DEFAULT CHARSET=utf8mb4;
