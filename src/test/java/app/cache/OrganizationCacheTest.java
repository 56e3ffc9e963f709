package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.syrovia.xuanma.http.model.organization.OrganizationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** OrganizationCache keeps what the screens store: the list and the default organization. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationCacheTest {

    private static OrganizationBean organization(String code, String name) {
        OrganizationBean bean = new OrganizationBean();
        bean.setOrganizationCode(code);
        bean.setOrganizationName(name);
        return bean;
    }

    private static List<String> names(List<OrganizationBean> list) {
        List<String> names = new ArrayList<>();
        for (OrganizationBean bean : list) {
            names.add(bean.getOrganizationName());
        }
        return names;
    }

    @Test
    public void keepsTheListAndFollowsTheDefaultThroughNewLists() {
        OrganizationCache cache = OrganizationCache.getInstance();
        cache.clear();
        cache.saveOrganizations(Arrays.asList(organization("A1", "甲公司"), organization("B2", "乙公司")));
        cache.setDefaultOrganization(organization("A1", "甲公司"));

        List<List<OrganizationBean>> delivered = new ArrayList<>();
        cache.getOrganizations(delivered::add);
        assertEquals(Arrays.asList("甲公司", "乙公司"), names(delivered.get(0)));

        // a fetched list refreshes the default from the entry with its code, and drops it once gone
        cache.saveOrganizations(Arrays.asList(organization("A1", "甲公司（新）"), organization("C3", "丙公司")));
        assertEquals("甲公司（新）", cache.getCurrentOrganization().getOrganizationName());
        cache.saveOrganizations(Arrays.asList(organization("C3", "丙公司")));
        assertNull(cache.getDefaultOrganization());
    }

    @Test
    public void clearForgetsEverythingAndReadersGetAnEmptyListOffTheMainThread() throws InterruptedException {
        OrganizationCache cache = OrganizationCache.getInstance();
        cache.saveOrganizations(Arrays.asList(organization("A1", "甲公司")));
        cache.setDefaultOrganization(organization("A1", "甲公司"));
        cache.clear();
        assertNull(cache.getOrganization());

        CountDownLatch latch = new CountDownLatch(1);
        List<Object> result = new ArrayList<>();
        cache.subscribe(list -> {
            result.add(list);
            result.add(Thread.currentThread());
            latch.countDown();
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(new ArrayList<>(), result.get(0));
        assertNotSame(Looper.getMainLooper().getThread(), result.get(1));
    }
}
