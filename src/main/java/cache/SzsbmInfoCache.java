/*
 * Inserts or replaces one code in an organization's cached list. It reads the list from
 * SzsbmCache, edits a copy and writes it back, creating the holder when the organization has none
 * yet.
 */
package cache;

import com.syrovia.xuanma.http.model.szsb.SZSBMBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMManagerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes one saved SZSBM code into its organization's list in SzsbmCache: it replaces the equal
 * entry (same code and URL code) or is added first.
 */
public final class SzsbmInfoCache {
    private static final SzsbmInfoCache INSTANCE = new SzsbmInfoCache();

    private SzsbmInfoCache() {
    }

    public static SzsbmInfoCache getInstance() {
        return INSTANCE;
    }

    public void save(String organizationCode, SZSBMBean szsbm) {
        if (szsbm == null) {
            return;
        }
        SzsbmCache cache = SzsbmCache.getInstance();
        // Locking the cache object, the same monitor that its synchronized get and put use, makes
        // this read-modify-write atomic against other saves and cache writes.
        synchronized (cache) {
            SZSBMManagerBean bean = cache.get(organizationCode);
            if (bean == null) {
                bean = new SZSBMManagerBean();
                bean.setOrganizationCode(organizationCode);
            }
            List<SZSBMBean> infos = bean.getSZSBMInfos() == null ? new ArrayList<>() : new ArrayList<>(bean.getSZSBMInfos());
            // A code that is not found goes in at index 0, so the most recently saved codes come
            // first.
            int index = infos.indexOf(szsbm);
            if (index >= 0) {
                infos.set(index, szsbm);
            } else {
                infos.add(0, szsbm);
            }
            bean.setSZSBMInfos(infos);
            cache.put(organizationCode, bean);
        }
    }
}
