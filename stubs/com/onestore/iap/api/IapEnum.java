package com.onestore.iap.api;

/**
 * Stand-in for ONE store's IAP enums (the store's billing service is not rebuilt).
 */
public class IapEnum {
    public enum ProductType {
        IN_APP("inapp");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
