/*
 * Holds one on/off switch per credential type in a mutable, serializable bean. Each boolean starts
 * false, so a new instance enables nothing until its setters are called, and each getter returns
 * what its setter last stored. No setter checks or links one flag to another, so any combination
 * is accepted, all false included. With no serialVersionUID declared, the serialized form uses the
 * one the JVM computes from the class.
 */
package com.garrobex.sioutils;

import java.io.Serializable;

/** The credential types an idChamp RS4 reader reads (its contactless configuration). */
public class RS4ContactlessConfig implements Serializable {
    private boolean iso14443a;
    private boolean iso14443b;
    private boolean felica;
    /**
     * The two iclass flags are separate from iso14443b and iso15693: setting iso15693 alone leaves
     * iclass15693 false.
     */
    private boolean iclass14443b;
    private boolean iclass15693;
    private boolean iso15693;
    private boolean prox;
    private boolean ble;
    private boolean configCards;

    public boolean isIso14443a() {
        return iso14443a;
    }

    public void setIso14443a(boolean iso14443a) {
        this.iso14443a = iso14443a;
    }

    public boolean isIso14443b() {
        return iso14443b;
    }

    public void setIso14443b(boolean iso14443b) {
        this.iso14443b = iso14443b;
    }

    public boolean isFelica() {
        return felica;
    }

    public void setFelica(boolean felica) {
        this.felica = felica;
    }

    public boolean isIclass14443b() {
        return iclass14443b;
    }

    public void setIclass14443b(boolean iclass14443b) {
        this.iclass14443b = iclass14443b;
    }

    public boolean isIclass15693() {
        return iclass15693;
    }

    public void setIclass15693(boolean iclass15693) {
        this.iclass15693 = iclass15693;
    }

    public boolean isIso15693() {
        return iso15693;
    }

    public void setIso15693(boolean iso15693) {
        this.iso15693 = iso15693;
    }

    public boolean isProx() {
        return prox;
    }

    public void setProx(boolean prox) {
        this.prox = prox;
    }

    public boolean isBle() {
        return ble;
    }

    public void setBle(boolean ble) {
        this.ble = ble;
    }

    public boolean isConfigCards() {
        return configCards;
    }

    public void setConfigCards(boolean configCards) {
        this.configCards = configCards;
    }
}
