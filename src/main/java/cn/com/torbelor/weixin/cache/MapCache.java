/*
 * In-process fallback cache backed by a synchronized HashMap, used when memcached cannot be
 * reached.
 */
package cn.com.torbelor.weixin.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class MapCache extends Cache {
    Map<String, Object> map = Collections.synchronizedMap(new HashMap<String, Object>());

    @Override
    public boolean set(String key, Object obj) {
        return this.set(key, obj, 2 * 3600 * 1000); // 2小时过期
    }

    /**
     * The expire value plays no part here; the object stays in the map until delete removes its
     * key.
     */
    @Override
    public boolean set(String key, Object obj, long expire) {
        this.map.put(key, obj);
        return true;
    }

    @Override
    public Object get(String key) {
        return map.get(key);
    }

    @Override
    public void delete(String key) {
        this.map.remove(key);
    }

}
