/*
 * Checks that SzsbmCache stores an organization's fetched code list beyond the in-memory copy and
 * hands it back through an asynchronous subscribe, and that SzsbmInfoCache.save merges single
 * codes into each organization's stored list. The helpers build beans, flatten a list to
 * "code:printCount" strings so that order and counts compare in one assertion, and turn the
 * subscribe callback into a blocking call.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrovia.xuanma.http.model.szsb.SZSBMBean;
import com.syrovia.xuanma.http.model.szsb.SZSBMManagerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** SzsbmCache keeps an organization's code list across the in-memory copy being dropped; SzsbmInfoCache writes single codes into it. */
@RunWith(RobolectricTestRunner.class)
public class SzsbmCacheTest {

    private static SZSBMBean code(String szsbm, int printCount) {
        SZSBMBean bean = new SZSBMBean();
        bean.setSZSBM(szsbm);
        bean.setUrlCode("u" + szsbm);
        bean.setPrintCount(printCount);
        return bean;
    }

    private static List<String> codes(SZSBMManagerBean bean) {
        List<String> codes = new ArrayList<>();
        for (SZSBMBean info : bean.getSZSBMInfos()) {
            codes.add(info.getSZSBM() + ":" + info.getPrintCount());
        }
        return codes;
    }

    /**
     * Blocks until the subscriber callback has run once and fails after five seconds; the
     * one-element array lets the lambda hand back its bean, which is null when the organization
     * has nothing stored.
     */
    private static SZSBMManagerBean subscribe(String organization) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        SZSBMManagerBean[] result = new SZSBMManagerBean[1];
        SzsbmCache.getInstance().subscribe(organization, bean -> {
            result[0] = bean;
            latch.countDown();
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void keepsListsPerOrganizationAndMergesSavedCodes() throws InterruptedException {
        SZSBMManagerBean fetched = new SZSBMManagerBean();
        fetched.setMaxTimeVersion("20240305");
        fetched.setSZSBMInfos(Arrays.asList(code("X1", 1), code("X2", 0)));
        SzsbmCache.getInstance().put("ORG", fetched);

        // the stored copy survives the memory being released
        DataCache.getInstance().clear();
        SZSBMManagerBean stored = subscribe("ORG");
        assertEquals("20240305", stored.getMaxTimeVersion());
        assertEquals(Arrays.asList("X1:1", "X2:0"), codes(stored));
        // A second organization with nothing stored gets null, so lists are kept per organization
        // key.
        assertNull(subscribe("OTHER"));

        // an edited code replaces its entry; a new one goes first; another organization gets its own list
        SzsbmInfoCache.getInstance().save("ORG", code("X2", 3));
        SzsbmInfoCache.getInstance().save("ORG", code("X9", 0));
        SzsbmInfoCache.getInstance().save("OTHER", code("Y1", 0));
        // Clearing memory again means the expected order X9, X1, X2 and the count 3 on X2 must
        // come from what was written to storage.
        DataCache.getInstance().clear();
        assertEquals(Arrays.asList("X9:0", "X1:1", "X2:3"), codes(subscribe("ORG")));
        assertEquals(Arrays.asList("Y1:0"), codes(subscribe("OTHER")));
        // The list that a save created for an organization with no fetched list carries that
        // organization's code.
        assertEquals("OTHER", subscribe("OTHER").getOrganizationCode());
    }
}
