// Stand-in for the FIVE (LINE Ads) SDK: load and view errors.
package com.five_corp.ad;

public enum FiveAdErrorCode {
    NETWORK_ERROR(1), NO_AD(2), BAD_APP_ID(4), STORAGE_ERROR(5), INTERNAL_ERROR(6), INVALID_STATE(7), BAD_SLOT_ID(8),
    SUPPRESSED(9), PLAYER_ERROR(10);

    public final int value;

    FiveAdErrorCode(int value) {
        this.value = value;
    }
}
