/*
 * A marker interface with no methods, so implementing it requires nothing.
 */
package com.zalbezo.gp.listener;

public interface AliPayListener {
}
