/*
 * Memcached-backed cache that relies on the static socket pool set up by Cache.initialize; each
 * operation creates a fresh MemCachedClient, which uses that pool.
 */
package cn.com.torbelor.weixin.cache;

import com.whalin.MemCached.MemCachedClient;

import java.util.Date;

class MemcachedCache extends Cache {

    @Override
    public boolean set(String key, Object obj) {
        return new MemCachedClient().set(key, obj);
    }

    /**
     * expire is wrapped as a Date built from that many milliseconds.
     */
    @Override
    public boolean set(String key, Object obj, long expire) {
        return new MemCachedClient().set(key, obj, new Date(expire));
    }

    @Override
    public Object get(String key) {
        return new MemCachedClient().get(key);
    }

    @Override
    public void delete(String key) {
        (new MemCachedClient()).delete(key);
    }

}
