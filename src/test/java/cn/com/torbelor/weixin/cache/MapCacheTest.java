/*
 * Checks that Cache.initialize returns false when memcached_addr points at an unreachable port,
 * then that MapCache stores, returns and deletes a value in process.
 */
package cn.com.torbelor.weixin.cache;

import static org.junit.Assert.*;

import cn.com.torbelor.weixin.system.SystemConfig;

import org.junit.Test;

public class MapCacheTest {

	@Test
	public void noServerMeansTheInProcessMap() {
		String addr = SystemConfig.getInstance().getString("memcached_addr");
		// Port 1 on the loopback is expected to refuse the connection, so initialize fails.
		SystemConfig.getInstance().setConfig("memcached_addr", "127.0.0.1:1");
		try {
			assertFalse(Cache.initialize());
		} finally {
			SystemConfig.getInstance().setConfig("memcached_addr", addr);
			// The address is restored, and the cache re-initialized only when an address was set
			// before.
			if (addr != null) {
				Cache.initialize(); // the pool is one per JVM: give it its server back
			}
		}
		Cache cache = new MapCache();
		cache.set("k", "v", 1);
		assertEquals("v", cache.get("k"));
		cache.delete("k");
		assertNull(cache.get("k"));
	}
}
