package com.talbenia.ads;

/**
 * Configuration for one ad provider entry. Setters return this so calls can be chained; fields are
 * read back by the AdDesign built from it.
 */
public class AdBuilder {

    /**
     * Defaults to the AppLovin design when no class is set; the class must declare a constructor
     * taking an AdBuilder, because TalbeniaAds creates it by reflection.
     */
    private Class<? extends AdDesign> adsClass = AppLovinAdDesign.class;

    /**
     * TalbeniaAds.add inserts the builder this many times, so a value of zero or less adds
     * nothing.
     */
    private int adsRatio = 1;

    private String appData;

    private String appId;

    private String bannerId;

    private String interstitialId;

    private String rewardedId;

    public Class<? extends AdDesign> getAdsClass() {
        return adsClass;
    }

    public int getAdsRatio() {
        return adsRatio;
    }

    public String getAppData() {
        return appData;
    }

    public String getAppId() {
        return appId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getRewardedId() {
        return rewardedId;
    }

    public AdBuilder setAdsClass(Class<? extends AdDesign> adsClass) {
        this.adsClass = adsClass;
        return this;
    }

    public AdBuilder setAdsRatio(int adsRatio) {
        this.adsRatio = adsRatio;
        return this;
    }

    public AdBuilder setAppData(String appData) {
        this.appData = appData;
        return this;
    }

    public AdBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AdBuilder setBannerId(String bannerId) {
        this.bannerId = bannerId;
        return this;
    }

    public AdBuilder setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
        return this;
    }

    public AdBuilder setRewardedId(String rewardedId) {
        this.rewardedId = rewardedId;
        return this;
    }

}
