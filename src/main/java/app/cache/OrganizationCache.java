package app.cache;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrovia.common.BaseApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.xuanma.http.model.organization.OrganizationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's organizations and the default one, kept in memory and in the settings store.
 * Readers of the list get it at once when it is in memory, else on a background thread after it
 * is read from the store.
 */
public final class OrganizationCache {
    public static final String KEY_ORGANIZATIONS = "ORGANIZATION_LIST";
    public static final String KEY_DEFAULT_ORGANIZATION = "DEFAULT_ORGANIZATION";

    private static final OrganizationCache INSTANCE = new OrganizationCache();
    private final Gson gson = new Gson();
    private List<OrganizationBean> organizations;
    private OrganizationBean defaultOrganization;
    private boolean defaultLoaded;

    public interface OrganizationsCallback {
        void onLoaded(List<OrganizationBean> organizations);
    }

    private OrganizationCache() {
    }

    public static OrganizationCache getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the organizations (empty when none were saved) to the callback.
     */
    public void getOrganizations(OrganizationsCallback callback) {
        List<OrganizationBean> loaded;
        synchronized (this) {
            loaded = organizations;
        }
        if (loaded != null) {
            callback.onLoaded(new ArrayList<>(loaded));
            return;
        }
        BackgroundExecutor.getExecutor().execute(() -> callback.onLoaded(new ArrayList<>(loadOrganizations())));
    }

    public void getOrganizationList(OrganizationsCallback callback) {
        getOrganizations(callback);
    }

    public void subscribe(OrganizationsCallback callback) {
        getOrganizations(callback);
    }

    private synchronized List<OrganizationBean> loadOrganizations() {
        if (organizations == null) {
            List<OrganizationBean> stored = read(KEY_ORGANIZATIONS, new TypeToken<List<OrganizationBean>>() {
            }.getType());
            organizations = stored == null ? new ArrayList<>() : stored;
        }
        return organizations;
    }

    /**
     * Replaces the organizations. The default organization is refreshed from the entry with the
     * same code, and dropped when the new list no longer holds it.
     */
    public synchronized void saveOrganizations(@Nullable List<OrganizationBean> list) {
        organizations = list == null ? new ArrayList<>() : new ArrayList<>(list);
        BaseApplication.PREFS.putValue(KEY_ORGANIZATIONS, gson.toJson(organizations));
        OrganizationBean current = getDefaultOrganization();
        if (current != null) {
            OrganizationBean match = null;
            for (OrganizationBean organization : organizations) {
                if (organization != null && StringUtils.equalsNullSafe(organization.getOrganizationCode(), current.getOrganizationCode())) {
                    match = organization;
                    break;
                }
            }
            setDefaultOrganization(match);
        }
    }

    @Nullable
    public synchronized OrganizationBean getDefaultOrganization() {
        if (!defaultLoaded) {
            defaultOrganization = read(KEY_DEFAULT_ORGANIZATION, OrganizationBean.class);
            defaultLoaded = true;
        }
        return defaultOrganization;
    }

    @Nullable
    public OrganizationBean getCurrentOrganization() {
        return getDefaultOrganization();
    }

    @Nullable
    public OrganizationBean getOrganization() {
        return getDefaultOrganization();
    }

    public synchronized void setDefaultOrganization(@Nullable OrganizationBean organization) {
        defaultOrganization = organization;
        defaultLoaded = true;
        if (organization == null) {
            BaseApplication.PREFS.removeKey(KEY_DEFAULT_ORGANIZATION);
        } else {
            BaseApplication.PREFS.putValue(KEY_DEFAULT_ORGANIZATION, gson.toJson(organization));
        }
    }

    /**
     * Forgets the organizations and the default one, in memory and in the store.
     */
    public synchronized void clear() {
        organizations = null;
        defaultOrganization = null;
        defaultLoaded = true;
        BaseApplication.PREFS.removeKey(KEY_ORGANIZATIONS);
        BaseApplication.PREFS.removeKey(KEY_DEFAULT_ORGANIZATION);
    }

    private <T> T read(String key, java.lang.reflect.Type type) {
        String json = String.valueOf(BaseApplication.PREFS.getValue(key, ""));
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
