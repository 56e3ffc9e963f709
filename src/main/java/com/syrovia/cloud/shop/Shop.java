/*
 * Declares the client requests and data models for two server catalogues, a shop list and an
 * introduction list. Each catalogue has a cheap version request and a full list request. Each
 * request builds GET parameters, appends a fixed path to LoginManager.sCloudURL and calls
 * ApiResult.request. Its listener forwards either the parsed model or the failing ApiResult to one
 * User.OnComplateRequest callback. The entry models give ShopManager a compareTo that spots
 * changed entries and a toString that yields the local icon path.
 */
package com.syrovia.cloud.shop;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.login.LoginManager;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

public interface Shop {

    /**
     * ShopManager calls checkShopVersion first and calls refreshShopInfos only when the returned
     * version differs from the cached one.
     */
    public class ShopRequest {

        /**
         * Fetches only the catalogue version, so the heavier list download can be skipped when
         * nothing changed. The callback gets an ApiResult.Version or a failing ApiResult, so it
         * must test the runtime type.
         */
        public static void checkShopVersion(final User.OnComplateRequest callback) {
            String language = "zh";

            // 请求商店版本号
            HashMap<String, String> params = new HashMap<>();
            params.put("loginID", "ExampleVendor");
            params.put("language", language);

            String url = LoginManager.sCloudURL + "/api/version/shop";
            ApiResult.request(url, params, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
                @Override
                public void onSucceed(ApiResult.Version version) {
                    super.onSucceed(version);

                    // A null callback is allowed: the request is still sent and its result is
                    // dropped.
                    if (callback != null) {
                        callback.onComplate(version);
                    }
                }

                @Override
                public void onFailed(ApiResult result) {
                    super.onFailed(result);

                    if (callback != null) {
                        // On failure the ApiResult itself goes through the same onComplate, so
                        // success and failure share one entry point and differ only by type.
                        callback.onComplate(result);
                    }
                }
            });
        }

        /**
         * Downloads the full shop list; on success the callback receives a ShopInfos whose items
         * are the individual entries.
         */
        public static void refreshShopInfos(final User.OnComplateRequest callback) {
            String language = "zh";

            // 请求商店列表
            HashMap<String, String> params = new HashMap<>();
            params.put("loginID", "ExampleVendor");
            // The shop and introduction lists share the /api/shop endpoint; this category value
            // selects the shop list, while refreshIntroductionInfos sends "Introduction".
            params.put("category", "Shop");
            params.put("language", language);

            String url = LoginManager.sCloudURL + "/api/shop";
            ApiResult.request(url, params, RequestMethod.GET, ShopInfos.class, new ApiResult.Listener<ShopInfos>() {
                @Override
                public void onSucceed(ShopInfos shopInfos) {
                    super.onSucceed(shopInfos);

                    if (callback != null) {
                        callback.onComplate(shopInfos);
                    }
                }

                @Override
                public void onFailed(ApiResult result) {
                    super.onFailed(result);

                    if (callback != null) {
                        callback.onComplate(result);
                    }
                }
            });
        }
    }

    /**
     * Response model for the shop list. ShopManager also reads the inherited items, version and
     * language fields: version for update checks, language for the cache file name.
     */
    public class ShopInfos extends ApiResult.VersionItems<ShopInfo> {
        @JSONField
        public String fileVersion;
    }

    /**
     * ShopManager keys its map and icon file names on shopNameF, so two entries with the same name
     * collapse into one.
     */
    public class ShopInfo extends Base.CBase {

        @JSONField
        public String groupNameF; // 分组名称
        @JSONField
        public String shopNameF; // 软件名称
        @JSONField
        public String shopVersion; // 软件版本号
        @JSONField
        public String describe; // 软件描述信息
        @JSONField
        public String shopURL; // 软件URL
        @JSONField
        public String imageURL; // 软件图标URL
        @JSONField
        public int shopFlag; // 软件标志

        /**
         * anyChanged covers every serialized field, shopVersion included, so whenever
         * versionChanged is true anyChanged is true as well. ShopManager only tests whether the
         * result is Equal.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof ShopInfo) {
                ShopInfo t = (ShopInfo) other;
                boolean anyChanged = !TextUtils.equals(groupNameF, t.groupNameF)
                        || !TextUtils.equals(shopNameF, t.shopNameF)
                        || !TextUtils.equals(describe, t.describe)
                        || !TextUtils.equals(shopURL, t.shopURL)
                        || !TextUtils.equals(imageURL, t.imageURL)
                        || !TextUtils.equals(shopVersion, t.shopVersion)
                        || shopFlag != t.shopFlag;
                boolean versionChanged = !TextUtils.equals(shopVersion, t.shopVersion);
                return union(anyChanged, versionChanged);
            }
            // Any other type, and null because instanceof is false for null, counts as fully
            // changed. ShopManager relies on this when a name has no cached entry and the map
            // lookup returns null.
            return Base.CResult.BothChanged;
        }

        /**
         * Tests bits in shopFlag. With shopFlag 5 (binary 101), hasFlag(4) is true because 5 & 4 =
         * 4, while hasFlag(2) is false because 5 & 2 = 0. A mask of several bits passes if any one
         * of them is set.
         */
        public boolean hasFlag(int flag) {
            return 0 != (shopFlag & flag);
        }

        /**
         * Returns the local icon file path, not a description; it is null when shopNameF is empty
         * or the path would fall outside the shop directory.
         */
        @Override
        public String toString() {
            return ShopManager.getShopFile(this);
        }
    }


    /**
     * Same flow as ShopRequest for the introduction catalogue, using /api/version/introduction and
     * the "Introduction" category.
     */
    public class IntroductionRequest {

        public static void checkIntroductionVersion(final User.OnComplateRequest callback) {
            String language = "zh";

            // 请求介绍版本号
            HashMap<String, String> params = new HashMap<>();
            params.put("loginID", "ExampleVendor");
            params.put("language", language);

            String url = LoginManager.sCloudURL + "/api/version/introduction";
            ApiResult.request(url, params, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
                @Override
                public void onSucceed(ApiResult.Version version) {
                    super.onSucceed(version);

                    if (callback != null) {
                        callback.onComplate(version);
                    }
                }

                @Override
                public void onFailed(ApiResult result) {
                    super.onFailed(result);

                    if (callback != null) {
                        callback.onComplate(result);
                    }
                }
            });
        }

        public static void refreshIntroductionInfos(final User.OnComplateRequest callback) {
            String language = "zh";

            // 请求介绍列表
            HashMap<String, String> params = new HashMap<>();
            params.put("loginID", "ExampleVendor");
            params.put("category", "Introduction");
            params.put("language", language);

            String url = LoginManager.sCloudURL + "/api/shop";
            ApiResult.request(url, params, RequestMethod.GET, IntroductionInfos.class, new ApiResult.Listener<IntroductionInfos>() {
                @Override
                public void onSucceed(IntroductionInfos introductionInfos) {
                    super.onSucceed(introductionInfos);

                    if (callback != null) {
                        callback.onComplate(introductionInfos);
                    }
                }

                @Override
                public void onFailed(ApiResult result) {
                    super.onFailed(result);

                    if (callback != null) {
                        callback.onComplate(result);
                    }
                }
            });
        }
    }

    public class IntroductionInfos extends ApiResult.VersionItems<IntroductionInfo> {
        @JSONField
        public String fileVersion;
    }

    /**
     * Same fields and comparison rules as ShopInfo. As a separate type it lives in its own
     * ShopManager map, and its icon files take the _introduction suffix instead of _shop.
     */
    public class IntroductionInfo extends Base.CBase {

        @JSONField
        public String groupNameF; // 分组名称
        @JSONField
        public String shopNameF; // 软件名称
        @JSONField
        public String shopVersion; // 软件版本号
        @JSONField
        public String describe; // 软件描述信息
        @JSONField
        public String shopURL; // 软件URL
        @JSONField
        public String imageURL; // 软件图标URL
        @JSONField
        public int shopFlag; // 软件标志

        /**
         * A ShopInfo passed here is not an IntroductionInfo and is reported as BothChanged, like
         * null.
         */
        @Override
        public Base.CResult compareTo(Base.CBase other) {
            if (other instanceof IntroductionInfo) {
                IntroductionInfo t = (IntroductionInfo) other;
                boolean anyChanged = !TextUtils.equals(groupNameF, t.groupNameF)
                        || !TextUtils.equals(shopNameF, t.shopNameF)
                        || !TextUtils.equals(describe, t.describe)
                        || !TextUtils.equals(shopURL, t.shopURL)
                        || !TextUtils.equals(imageURL, t.imageURL)
                        || !TextUtils.equals(shopVersion, t.shopVersion)
                        || shopFlag != t.shopFlag;
                boolean versionChanged = !TextUtils.equals(shopVersion, t.shopVersion);
                return union(anyChanged, versionChanged);
            }
            return Base.CResult.BothChanged;
        }

        public boolean hasFlag(int flag) {
            return 0 != (shopFlag & flag);
        }

        /**
         * Returns the introduction icon path from ShopManager.getIntroductionFile, or null under
         * the same conditions as ShopInfo.toString.
         */
        @Override
        public String toString() {
            return ShopManager.getIntroductionFile(this);
        }
    }
}
