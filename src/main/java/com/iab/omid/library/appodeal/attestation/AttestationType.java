/*
 * Kinds of attestation mechanism, each printed as its label, which matches the constant's name.
 */
package com.iab.omid.library.appodeal.attestation;

public enum AttestationType {
    NATIVE("NATIVE"), WEB("WEB");

    AttestationType(String label) {
        this.label = label;
    }

    private final String label;

    public static AttestationType[] getAll() {
        return new AttestationType[]{NATIVE, WEB};
    }

    public String toString() {
        return this.label;
    }
}
