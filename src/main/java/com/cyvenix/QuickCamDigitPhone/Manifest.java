/*
 * Defines one permission-name string constant, BAIDU_LOCATION_SERVICE, for location service
 * permission references.
 */
package com.cyvenix.QuickCamDigitPhone;

/**
 * 类描述：百度定位使用的服务定义
 * 
 */
public final class Manifest {

    /** 百度定位服务 */
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
    }
}
