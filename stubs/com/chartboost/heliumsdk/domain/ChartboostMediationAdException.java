// Stand-in for Chartboost Mediation (Helium) SDK: a load or show error.
package com.chartboost.heliumsdk.domain;

public class ChartboostMediationAdException extends Exception {
    private final int code;

    public ChartboostMediationAdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
