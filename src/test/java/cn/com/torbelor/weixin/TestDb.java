package cn.com.torbelor.weixin;

import cn.com.torbelor.weixin.system.SystemConfig;
import cn.com.torbelor.weixin.system.SystemConfigListener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

/**
 * The tests' own database, weixin_test, made from the shipped schema (never the weixin database),
 * and the Spring web application context on it.
 */
public class TestDb {

	public static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
	public static final String NAME = "weixin_test";

	/** Empties the test database (NAME) and loads db/schema.sql into it, and points spring-default.xml at it. */
	public static void recreate() throws Exception {
		String schema = new String(Files.readAllBytes(Paths.get("src/main/resources/db/schema.sql")), StandardCharsets.UTF_8);
		try (Connection c = DriverManager.getConnection(SERVER + "?allowMultiQueries=true", "root", "");
				Statement st = c.createStatement()) {
			// The tables are dropped, not the database: pooled connections of a context already
			// started would lose their current database with it.
			st.execute("CREATE DATABASE IF NOT EXISTS " + NAME + " DEFAULT CHARACTER SET utf8mb4");
			st.execute("USE " + NAME);
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("SHOW TABLES")) {
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
			for (String t : tables) {
				st.execute("DROP TABLE `" + t + "`");
			}
			st.execute(schema);
		}
		System.setProperty("jdbc.url", SERVER + NAME + "?useUnicode=true&characterEncoding=utf8");
		System.setProperty("jdbc.username", "root");
		System.setProperty("jdbc.password", "");
	}

	/** Runs one statement against weixin_test, its ? parameters bound to the values. */
	public static void exec(String sql, Object... values) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + NAME, "root", ""); PreparedStatement st = prepare(c, sql, values)) {
			st.execute();
		}
	}

	/** The first column of a query's first row in weixin_test, or null; its ? parameters bound to the values. */
	public static String value(String sql, Object... values) throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + NAME, "root", ""); PreparedStatement st = prepare(c, sql, values);
				ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement st = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			st.setObject(i + 1, values[i]);
		}
		return st;
	}

	/** Points the seeded API addresses at the given base, e.g. http://127.0.0.1:PORT. */
	public static void pointApiAt(String base) throws Exception {
		exec("UPDATE t_system_params SET params_value = REPLACE(params_value, 'http://127.0.0.1:18080', ?)", base);
	}

	/** Copies t_system_params into SystemConfig, as the web application does at start. */
	public static void loadSettings() throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER + NAME, "root", ""); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT params_name, params_value FROM t_system_params")) {
			while (rs.next()) {
				SystemConfig.getInstance().setConfig(rs.getString(1).toLowerCase(), rs.getString(2));
			}
		}
	}

	/** Starts the web application's context as web.xml's two listeners do, once per JVM. */
	public static WebApplicationContext startWebContext() {
		if (ContextLoader.getCurrentWebApplicationContext() != null) {
			return ContextLoader.getCurrentWebApplicationContext();
		}
		MockServletContext sc = new MockServletContext();
		sc.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:config/spring-default.xml");
		ServletContextEvent event = new ServletContextEvent(sc);
		new ContextLoaderListener().contextInitialized(event);
		new SystemConfigListener().contextInitialized(event);
		return ContextLoader.getCurrentWebApplicationContext();
	}
}
