/*
 * Gson fills code and msg by field name from the reply; a missing key leaves that field null.
 */
package response;

import androidx.annotation.Keep;

/**
 * Reply of /PayServer/givenGift/upSendGivenGiftResult.
 */
@Keep
public class UpSendResultResp {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
