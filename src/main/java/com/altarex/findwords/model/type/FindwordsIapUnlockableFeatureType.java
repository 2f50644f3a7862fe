/*
 * Features that a purchase can unlock; the purchasable item enum's containsFeature checks for
 * these.
 */
package com.altarex.findwords.model.type;

public enum FindwordsIapUnlockableFeatureType {

    REMOVE_ADS,
    ;



}
