// Stand-in for the Facebook Android SDK's Sharer (not available here): holds the result type of a
// completed share.
package com.facebook.share;

public interface Sharer {
    /** A completed share: the id of the post it made. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
