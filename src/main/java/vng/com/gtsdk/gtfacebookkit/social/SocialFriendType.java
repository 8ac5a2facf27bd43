package vng.com.gtsdk.gtfacebookkit.social;

/**
 * Which friends a game request is offered to: those who already use the app, those who don't, or
 * all of them (the request goes without a filter).
 */
public enum SocialFriendType {
    APP_USERS,
    APP_NON_USERS,
    /**
     * ALL applies no filter, so it covers both other values.
     */
    ALL
}
