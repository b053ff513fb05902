// Stand-in for Chartboost Mediation (Helium) SDK: start options (none are used).
package com.chartboost.heliumsdk;

public class HeliumInitializationOptions {
}
