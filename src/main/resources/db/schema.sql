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
('weixin_api_get_send_message_status', 'http://127.0.0.1:18080/cgi-bin/message/mass/get?access_token={0}', NULL),
('weixin_api_add_material', 'http://127.0.0.1:18080/cgi-bin/material/add_material', 'the token goes as a form field'),
('weixin_api_add_news', 'http://127.0.0.1:18080/cgi-bin/material/add_news?access_token={0}', NULL),
('weixin_api_get_qrcode_ticket', 'http://127.0.0.1:18080/cgi-bin/qrcode/create?access_token={0}', NULL),
('weixin_api_get_qrcode_img_by_ticket', 'http://127.0.0.1:18080/cgi-bin/showqrcode?ticket={0}', NULL),
('get_oauth_access_token_interfaces_url', 'http://127.0.0.1:18080/sns/oauth2/access_token?appid={0}&secret={1}&code={2}&grant_type=authorization_code', NULL),
('get_oauth_refresh_access_token_interfaces_url', 'http://127.0.0.1:18080/sns/oauth2/refresh_token?appid={0}&grant_type=refresh_token&refresh_token={1}', NULL);
