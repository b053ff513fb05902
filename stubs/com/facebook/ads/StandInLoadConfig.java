/*
 * Stand-in helper shared by the Facebook ad stand-ins (part of the stand-in only, no class of the SDK): a load config
 * (the listener to answer and the bid payload to load) and the builder that makes it, under the names each ad kind
 * gives them (AdView.AdViewLoadConfig, InterstitialAd.InterstitialLoadAdConfig, ...).
 */
package com.facebook.ads;

abstract class StandInLoadConfig<L extends AdListener> {
    final L listener;
    final String bid;

    StandInLoadConfig(L listener, String bid) {
        this.listener = listener;
        this.bid = bid;
    }

    /** Collects the listener and the bid; build() hands them to the config of its kind. */
    abstract static class Builder<L extends AdListener, B extends Builder<L, B, C>, C> {
        private L listener;
        private String bid;

        public B withAdListener(L listener) {
            this.listener = listener;
            return self();
        }

        public B withBid(String bid) {
            this.bid = bid;
            return self();
        }

        public C build() {
            return make(listener, bid);
        }

        abstract C make(L listener, String bid);

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }
    }
}
