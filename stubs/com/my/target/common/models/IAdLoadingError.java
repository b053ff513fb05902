// Stand-in for the myTarget SDK: why a slot had no ad.
package com.my.target.common.models;

public interface IAdLoadingError {
    int getCode();

    String getMessage();
}
