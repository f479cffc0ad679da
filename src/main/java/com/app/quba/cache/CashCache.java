/*
 * Serializable holder for a single cash string, set once through the constructor.
 */
package com.app.quba.cache;

import java.io.Serializable;

public class CashCache implements Serializable{

    public String cash;
    public CashCache(String cash) {
        this.cash = cash;
    }
}
