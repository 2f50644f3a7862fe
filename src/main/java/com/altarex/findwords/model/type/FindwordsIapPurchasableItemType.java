/*
 * In-app purchase items, each with a numeric code, an Apple product id and the unlockable features
 * it grants. Items are looked up by constant name, which serves for both Google and Amazon SKUs,
 * or by Apple product id. containsFeature tells whether an item grants a given feature.
 */
package com.altarex.findwords.model.type;

public enum FindwordsIapPurchasableItemType {

    word_remove_ads_v1(28281, "com.altarex.wordsearch.removeads", new FindwordsIapUnlockableFeatureType[] {
            FindwordsIapUnlockableFeatureType.REMOVE_ADS,
    });



    public final int googleNumericCode;
    public final String appleProductId;
    public final FindwordsIapUnlockableFeatureType[] containedFeatures;

    FindwordsIapPurchasableItemType(int googleNumericCode, String appleProductId, FindwordsIapUnlockableFeatureType[] containedFeatures) {
        this.googleNumericCode = googleNumericCode;
        this.appleProductId = appleProductId;
        this.containedFeatures = containedFeatures;
    }

    public static FindwordsIapPurchasableItemType fromName(String iapTypeName) {
        for (FindwordsIapPurchasableItemType iap : values()) {
            if(iap.name().equals(iapTypeName)) {
                return iap;
            }
        }
        return null;
    }

    /**
     * Linear scan of containedFeatures by identity, stopping at the first match.
     */
    public boolean containsFeature(FindwordsIapUnlockableFeatureType featureType) {
        boolean contains = false;
        for (FindwordsIapUnlockableFeatureType feat : containedFeatures) {
            if(feat == featureType) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Compares each stored id with the argument, so a null argument matches nothing and the method
     * returns null.
     */
    public static FindwordsIapPurchasableItemType fromAppleId(String appleProdId) {
        for (FindwordsIapPurchasableItemType iap : values()) {
            if(iap.appleProductId.equals(appleProdId)) {
                return iap;
            }
        }
        return null;
    }

    /**
     * The Google SKU must equal the constant name exactly, e.g. "word_remove_ads_v1".
     */
    public static FindwordsIapPurchasableItemType fromGoogleSku(String googleSku) {
        return fromName(googleSku);
    }

    /**
     * Same rule as for Google: the Amazon SKU is matched against the constant name.
     */
    public static FindwordsIapPurchasableItemType fromAmazonSku(String amazonSku) {
        return fromName(amazonSku);
    }




}
