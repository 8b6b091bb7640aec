/*
 * Immutable holder for an offer's three integer ids and its privacy URL, each fixed by the
 * constructor and read only through getters.
 */
package com.belmetix.mobile.models;

/**
 * An offer shown to the user; its ids and privacy policy URL go into the offer-accepted ping and
 * the privacy text.
 */
public class Offer {

    private int dealId;
    private int oid;
    private int creativeId;
    /**
     * Stored as given with no check, so it may be null.
     */
    private String privacyUrl;

    public Offer(int dealId, int oid, int creativeId, String privacyUrl) {
        this.dealId = dealId;
        this.oid = oid;
        this.creativeId = creativeId;
        this.privacyUrl = privacyUrl;
    }

    public int getDealId() {
        return dealId;
    }

    public int getOid() {
        return oid;
    }

    public int getCreativeId() {
        return creativeId;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
