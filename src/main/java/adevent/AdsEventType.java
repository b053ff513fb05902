package adevent;

/**
 * Names of the ad events sent through onNewEvent, by event type: 0 request, 1 fill, 2 show, 3 click, 4 close,
 * 5 video completed, 6 request error, 7 show error, 8 show time-out (SHOW_TIMEOUT).
 */
public class AdsEventType {
    public static final String[] EVENT_NAMES = {
            "ad_request", "ad_fill", "ad_show", "ad_click", "ad_close",
            "ad_video_complete", "ad_request_error", "ad_show_error", "ad_show_timeout"
    };
    /** The same table under the name some callers use. */
    public static final String[] eventNames = EVENT_NAMES;

    public static final int SHOW_TIMEOUT = 8;
    public static final int showTimeout = SHOW_TIMEOUT;
}
