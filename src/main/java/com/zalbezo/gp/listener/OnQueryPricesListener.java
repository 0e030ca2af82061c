/*
 * Price query outcome: a list of response strings, or a bare failure call.
 */
package com.zalbezo.gp.listener;

import java.util.ArrayList;

public interface OnQueryPricesListener {
    void querySuccess(ArrayList<String> responseList);

    void queryFaile();
}
