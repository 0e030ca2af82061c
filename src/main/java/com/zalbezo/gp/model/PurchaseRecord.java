/*
 * Holds one payment order as plain strings, filled column by column from the local order database
 * by the query threads and carried through the verification callbacks. Every field is a String,
 * including amount, status and time, so nothing is parsed or range-checked here, and any field
 * stays null until its setter runs. It is Serializable so a record can go into an Android Bundle,
 * which PurchaseVerifyCallback does when it hands a verification result to the handler.
 */
package com.zalbezo.gp.model;

import java.io.Serializable;

public class PurchaseRecord implements Serializable {

    /**
     * Fixed serial version; changing it makes records serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String coin;
    private String product;
    private String sku;
    private String uid;
    private String lnid;
    /**
     * Read from the amount column and passed through PayManager.decryptString before it is logged,
     * so it holds the stored form rather than a readable number.
     */
    private String amount;
    private String coOrderId;
    private String encodeCoOrderId;
    private String clientId;
    private String serverId;
    private String mode;
    /**
     * Copied from the requestStatus column; PurchaseQueryThread skips rows whose status is "1" and
     * keeps "2" or "3" as pending.
     */
    private String payStatus;
    private String transactionId;
    private String encodeTransactionId;
    private String payment;
    private String reason;
    /**
     * originalJson, signature and transactionId must each decrypt to a non-empty string for
     * PurchaseQueryThread to queue a Google order as pending.
     */
    private String originalJson;
    private String signature;
    private String currentTime;
    private String ctext;

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLnid() {
        return lnid;
    }

    public void setLnid(String lnid) {
        this.lnid = lnid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCoOrderId() {
        return coOrderId;
    }

    public void setCoOrderId(String coOrderId) {
        this.coOrderId = coOrderId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setEncodeCoOrderId(String encodeCoOrderId) {
        this.encodeCoOrderId = encodeCoOrderId;
    }

    public void setEncodeTransactionId(String encodeTransactionId) {
        this.encodeTransactionId = encodeTransactionId;
    }

    public String getCtext() {
        return ctext;
    }

    public void setCtext(String ctext) {
        this.ctext = ctext;
    }
}
