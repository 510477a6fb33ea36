package com.zebra.sdk.certificate;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a certificate file, each as PEM text, or null when the file holds none.
 */
public class ZebraCertificateInfo {

    public String clientCertificate;
    public String privateKey;
    final List<String> caChain = new ArrayList<>();

    /** @return the certificate authorities' certificates, one PEM block after the other. */
    public String getCaChain() {
        return caChain.isEmpty() ? null : String.join("", caChain);
    }
}
