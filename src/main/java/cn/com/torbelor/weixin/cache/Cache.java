/*
 * Picks one cache backend for the whole process and exposes it through four abstract operations.
 * getInstance first calls initialize, which sets up the shared memcached socket pool from the
 * memcached_addr setting and proves it works by opening and closing one connection. Only if that
 * succeeds is a MemcachedCache used; otherwise an in-memory MapCache is used. The choice is stored
 * in a static field, so it is made once and never revisited.
 */
package cn.com.torbelor.weixin.cache;

import cn.com.torbelor.weixin.system.SystemConfig;

import com.whalin.MemCached.SockIOPool;

public abstract class Cache {

    private static Cache cache = null;

    protected Cache() {
    }

    /**
     * An exception, an uninitialized pool or a null connection all return false, which makes
     * getInstance fall back to the map.
     */
    protected static boolean initialize() {
        try {
            SystemConfig sc = SystemConfig.getInstance();
            String addr = sc.getString("memcached_addr");
            String[] servers = { addr };
            int initConn = 20;
            int minConn = 10;
            int maxConn = 100;
            boolean nagle = false;
            SockIOPool pool = SockIOPool.getInstance();

            pool.setServers(servers);
            pool.setInitConn(initConn);
            pool.setMinConn(minConn);
            pool.setMaxConn(maxConn);
            pool.setNagle(nagle);
            pool.initialize();

            if (!pool.isInitialized()) {
                return false;
            }

            SockIOPool.SockIO sock = pool.getConnection(servers[0]);

            if (sock == null) {
                return false;
            } else {
                sock.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static synchronized Cache getInstance() {
        if (cache != null) {
            return cache;
        }

        if (Cache.initialize()) {
            cache = new MemcachedCache();
            System.out.println("初始化成功");
        } else {
            cache = new MapCache();
        }

        return cache;
    }

    public abstract boolean set(String key, Object obj);

    public abstract boolean set(String key, Object obj, long expire);

    public abstract Object get(String key);

    public abstract void delete(String key);
}
