// Stand-in for the Facebook Android SDK's GameRequestContent (not available here): the message of a
// game request and which friends it may be sent to.
package com.facebook.share.model;

public final class GameRequestContent {
    /** Which friends the request may be sent to: those who play the game, or those who do not. */
    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    private final String message;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        filters = builder.filters;
    }

    /** Describes the content to the request screen. */
    @Override
    public String toString() {
        return "GameRequestContent{message=" + message + ", filters=" + filters + "}";
    }

    public static final class Builder {
        private String message;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
