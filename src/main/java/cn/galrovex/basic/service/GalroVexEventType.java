/*
 * Holds the string values written into the sy_event field of reports: launch, config and recharge
 * are used by EventService, and the rest name a multi event and ad request, cancel and finish.
 */
package cn.galrovex.basic.service;

/**
 * 事件对象
 */

public class GalroVexEventType {

    public static final String GALROVEX_EVENT_LAUNCH = "galrovex_start";

    public static final String GALROVEX_EVENT_CONFIG = "galrovex_config";

    public static final String GALROVEX_EVENT_RECHARGE = "galrovex_recharge";

    public static final String GALROVEX_MULTI_EVENT = "galrovex_multi";

    public static final String GALROVEX_EVENT_AD_REQUEST = "galrovex_ad_request";

    public static final String GALROVEX_EVENT_AD_CANCEL = "galrovex_ad_cancel";

    public static final String GALROVEX_EVENT_AD_FINISH = "galrovex_ad_finish";

}
