package com.zalbezo.gp.google;

import com.zalbezo.gp.utils.ConsumeResult;

/**
 * The billing helper's result as the pay listeners get it.
 */
public class BillingResult extends ConsumeResult {
    BillingResult(ConsumeResult result) {
        super(result.getResponse(), result.getMessage());
    }
}
