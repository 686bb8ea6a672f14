package it.galsatia.redbitsdk;

public class RBAppConstants {

	// Google Play in-app product ids
	public static final String[] kIABItemsIDs = { "YOUR_PRODUCT_ID_1", "YOUR_PRODUCT_ID_2" };

	// Google Play Games leaderboard ids, indexed by the game
	public static final String[] kLeaderboardsIDAndroid = { "YOUR_LEADERBOARD_ID_1", "YOUR_LEADERBOARD_ID_2" };

	// AdMob ad unit ids
	public static final String kAdMobBannerID = "YOUR_ADMOB_BANNER_ID";
	public static final String kAdMobInterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID";

}
