/*
 * Converts latitude/longitude between WGS84, GCJ02 and BD09. The WGS84 to GCJ02 path adds offsets
 * from transformLat and transformLon, scales them from the reference ellipsoid into degrees, and
 * skips points outside the outOfChina box. The BD09 and GCJ02 pair works in polar form around a
 * fixed shift. Every array result is ordered {latitude, longitude}.
 */
package com.syrovia.common;

/**
 * 坐标转换工具类
 */
public class CoordinateTransform {
	public static final double X_PI = 52.35987755982988;//圆周率转换量
	public static final double PI = Math.PI;//圆周率
	public static final double SEMI_MAJOR_AXIS = 6378245.0;//长半轴
	public static final double ECCENTRICITY_SQUARED = 0.006693421622965943;//偏心率平方

    /**
     * @param latitude    WGS84 纬度
     * @param longitude    WGS84 经度
     * @param gps 返回值：gps[0] 为纬度，gps[1] 为经度
     */
    public static void wgs84ToGcj02(double latitude, double longitude, double[] gps) {
        // Points outside the rough bounding box are copied through unchanged. gps must have at
        // least two slots, and nothing is allocated.
        if (outOfChina(latitude, longitude)) {
            gps[0] = latitude;
            gps[1] = longitude;
        } else {
            // Both polynomials take offsets from the reference point 105°E, 35°N. At exactly that
            // point every sine and square root vanishes, so transformLat(0, 0) = -100 and
            // transformLon(0, 0) = 300.
            double dLat = transformLat(longitude - 105.0, latitude - 35.0);
            double dLon = transformLon(longitude - 105.0, latitude - 35.0);
            double radLat = latitude / 180.0 * PI;
            double magic = Math.sin(radLat);
            magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // The raw value is treated as a distance and divided by the length of one degree.
            // Along the meridian the radius is SEMI_MAJOR_AXIS·(1−e²)/magic^1.5; across it the
            // radius is SEMI_MAJOR_AXIS/√magic·cos(lat). Each radius is multiplied by π/180.
            dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
            dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
            gps[0] = latitude + dLat;
            gps[1] = longitude + dLon;
        }
    }

	/**
	 * 
	 * @param wgLat    WGS84 纬度
	 * @param wgLon    WGS84 经度
	 * @return {纬度, 经度}
	 */
    public static double[] wgs84ToGcj02Pair(double wgLat, double wgLon) {
        // Same arithmetic as wgs84ToGcj02, but it returns a fresh two-element array instead of
        // filling the caller's.
        if (outOfChina(wgLat, wgLon)) {
            return new double[] {wgLat, wgLon};
        }
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
        return new double[] {wgLat + dLat, wgLon + dLon};
    }
    /**
     * 纬度偏移量计算
     * @param lon 经度偏移
     * @param lat 纬度偏移
     */
    public static double transformLat(double lon, double lat) {
        double ret = -100.0 + 2.0 * lon + 3.0 * lat + 0.2 * lat * lat + 0.1 * lon * lat + 0.2 * Math.sqrt(Math.abs(lon));
        ret += (20.0 * Math.sin(6.0 * lon * PI) + 20.0 * Math.sin(2.0 * lon * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * PI) + 320 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }
    /**
     * 经度偏移量计算
     * @param lon 经度偏移
     * @param lat 纬度偏移
     */
    public static double transformLon(double lon, double lat) {
        double ret = 300.0 + lon + 2.0 * lat + 0.1 * lon * lon + 0.1 * lon * lat + 0.1 * Math.sqrt(Math.abs(lon));
        ret += (20.0 * Math.sin(6.0 * lon * PI) + 20.0 * Math.sin(2.0 * lon * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lon * PI) + 40.0 * Math.sin(lon / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lon / 12.0 * PI) + 300.0 * Math.sin(lon / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 判断是否在中国范围之内，非标准方法，有局限
     *
     * @param lat 纬度
     * @param lon 经度
     */
	public static boolean outOfChina(double lat, double lon) {
		// The comparisons are strict, so a point lying exactly on an edge, such as longitude
		// 72.004, counts as inside.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	/**
	 *  百度经纬度BD09转GCJ02国测局坐标。<br>
	 *   
     * @param lat 百度经纬度BD09系纬度
     * @param lng 百度经纬度BD09系经度
	 * @return {纬度, 经度}
	 */
    public static double[] bd09ToGcj02(double lat, double lng) {
		// Removes the fixed BD09 shift first, then corrects the radius and angle by small sine and
		// cosine terms before converting back from polar form.
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double lng1 = z * Math.cos(theta);
		double lat1 = z * Math.sin(theta);
        return new double[] {lat1, lng1};
	}

    /**
     * GCJ02国测局坐标转百度经纬度BD09。<br>
     *
     * @return {纬度, 经度}
     */
    public static double[] gcj02ToBd09(double lat, double lng) {
        // Mirrors bd09ToGcj02: the small corrections are added rather than subtracted, and the
        // fixed shift is applied after the polar step instead of before it.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        double lng1 = z * Math.cos(theta) + 0.0065;
        double lat1 = z * Math.sin(theta) + 0.006;
        return new double[] {lat1, lng1};
    }
}
