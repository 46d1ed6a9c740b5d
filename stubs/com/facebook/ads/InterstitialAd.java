// Stand-in for the Facebook Audience Network SDK (not served): only what the app calls. No ad ever fills.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class InterstitialAd implements Ad {
    public interface InterstitialLoadAdConfig {
    }

    public class InterstitialAdLoadConfigBuilder {
        private AdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored in this stub; the real SDK uses these flags to decide what to prefetch.
         */
        public InterstitialAdLoadConfigBuilder withCacheFlags(EnumSet<CacheFlag> flags) {
            return this;
        }

        public InterstitialAdLoadConfigBuilder withRewardData(RewardData rewardData) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new Config(listener);
        }
    }

    private static class Config implements InterstitialLoadAdConfig {
        final AdListener listener;

        Config(AdListener listener) {
            this.listener = listener;
        }
    }

    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /** Never fills: the listener hears onError. */
    public void loadAd(InterstitialLoadAdConfig config) {
        AdListener listener = ((Config) config).listener;
        if (listener != null) {
            // Runs synchronously inside loadAd, unlike the real SDK, which reports the load result
            // later.
            listener.onError(this, AdError.NO_FILL);
        }
    }

    /** Nothing loaded, so nothing shows. */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
