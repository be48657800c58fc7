/* Stand-in for the UC Union ads SDK, which is not rebuilt here: it never fills an ad. */
package com.ucweb.union.ads;

public class AdRequest {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder pub(String pub) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
