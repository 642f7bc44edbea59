// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sioutils;

import java.io.Serializable;

public class RS4ContactlessConfig implements Serializable {
    public boolean isIso14443a() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setIso14443a(boolean iso14443a) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isIso14443b() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setIso14443b(boolean iso14443b) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isFelica() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setFelica(boolean felica) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isIclass14443b() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setIclass14443b(boolean iclass14443b) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isIclass15693() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setIclass15693(boolean iclass15693) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isIso15693() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setIso15693(boolean iso15693) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isProx() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setProx(boolean prox) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isBle() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setBle(boolean ble) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isConfigCards() {
        throw new UnsupportedOperationException("scaffold");
    }

    public void setConfigCards(boolean configCards) {
        throw new UnsupportedOperationException("scaffold");
    }
}
