package com.onestore.iap.api;

/**
 * Stand-in for ONE store's product detail (the store's billing service is not rebuilt). The SDK
 * only names the type in a listener that nothing queries.
 */
public class ProductDetail {
}
