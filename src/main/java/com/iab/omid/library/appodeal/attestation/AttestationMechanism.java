package com.iab.omid.library.appodeal.attestation;

import java.util.List;

/**
 * AttestationManager obtains instances from its factory by registered name, and only for names
 * whose status reports enabled.
 */
public interface AttestationMechanism {

    /**
     * Gets the type of the attestation mechanism.
     *
     * @return Native, Web
     */
    AttestationType getType();

    /**
     * Gets the name of the attestation mechanism.
     *
     * @return Name of the attestation mechanism
     */
    String getName();

    /**
     * Gets the versions of the attestation mechanism.
     *
     * @return Versions of the attestation mechanism
     */
    List<String> getVersions();

    /**
     * Set the verification parameters needed by the attestation mechanism.
     *
     * @param parameters Verification parameters
     */
    void setParameters(VerificationParams parameters);
}
