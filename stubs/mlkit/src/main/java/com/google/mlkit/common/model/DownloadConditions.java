// Stand-in for ML Kit (not served here): the conditions of a model download. The stand-in's
// downloads are local, so the conditions are kept but never wait.
package com.google.mlkit.common.model;

public class DownloadConditions {
    public final boolean wifi;
    public final boolean charging;

    private DownloadConditions(boolean wifi, boolean charging) {
        this.wifi = wifi;
        this.charging = charging;
    }

    public static class Builder {
        private boolean wifi;
        private boolean charging;

        public Builder requireWifi() {
            wifi = true;
            return this;
        }

        public Builder requireCharging() {
            charging = true;
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions(wifi, charging);
        }
    }
}
