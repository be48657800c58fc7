/* Stand-in for the UC Union ads SDK, which is not rebuilt here: it never fills an ad. */
package com.ucweb.union.ads;

public class AdRequest {
    private final String pub;

    private AdRequest(String pub) {
        this.pub = pub;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String pub;

        public Builder pub(String pub) {
            this.pub = pub;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(pub);
        }
    }
}
