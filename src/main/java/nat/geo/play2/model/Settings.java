/*
 * Plain holder of configuration values as public fields with no logic: ad and platform addresses,
 * feature switches, locale data, age-check flags and interstitial ids.
 */
package nat.geo.play2.model;

import java.util.ArrayList;

public class Settings {

    public String clipAdsUrl;
    public String videoAdsUrl;
    public boolean authenticationRequired;
    public boolean pgRatingLogo;
    public boolean parentalControlMandatory;
    public boolean enableAds;
    public boolean enableTiering;
    public boolean enableYoubora;
    public boolean fiveColumnLayout;

    public String youboraId;
    public String videoPlatformUrl;
    public String clipPlatformUrl;
    public String interstitialBase;
    public String googleAnalyticsId;
    public String facebookAppId;
    public String akaPluginConfUrl;
    /**
     * SOLAAnalytics reads this as its region value whenever a current region exists.
     */
    public String countryCode;
    public String languageCode;
    public String timezone;
    public String name;
    public String englishName;
    public int lateralMenuLayout;
    public boolean fullEpisodeAgeVerification;// should check age for full episodes?
    public boolean shortClipAgeVerification;// should check age for short clips?
    public ArrayList<String> fontMapping;
    public String showsInterstitialId;
    public String specialsInterstitialId;
    public String homeInterstitialId;
    public String bestOfInterstitialId;
    public String othersInterstitialId;

    public Settings() {
        super();
    }
}
