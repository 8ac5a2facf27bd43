package vng.com.gtsdk.gtfacebookkit.social;

/**
 * Which friends a game request is offered to: those who already use the app, or those who don't.
 */
public enum SocialFriendType {
    APP_USERS,
    APP_NON_USERS
}
