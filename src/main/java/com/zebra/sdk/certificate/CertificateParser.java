/*
 * Turns the bytes of a certificate file into a ZebraCertificateInfo of PEM strings. Text that
 * holds PEM markers is searched for one private key block, and the whole data is parsed for X.509
 * certificates when other blocks remain. Binary data is first tried as DER or PKCS#7 certificates,
 * and only when that fails as a PKCS#12 key store. Every path sorts certificates through
 * addCertificates and re-encodes them with pem.
 */
package com.zebra.sdk.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads PKCS#12 (.p12, .pfx), PKCS#7 (.p7b) and X.509 (.cer, .crt; PEM or DER) certificates and PEM private
 * keys (.key). A certificate authority's certificate goes to the CA chain, the first other one is the client's.
 */
public class CertificateParser {

    /**
     * Matches one PEM private key block of any "... PRIVATE KEY" type; the back-reference makes
     * the END label equal the BEGIN label, and the lazy body stops at the first such END.
     */
    private static final Pattern PEM_KEY = Pattern.compile("-----BEGIN ([A-Z ]*PRIVATE KEY)-----[\\s\\S]*?-----END \\1-----");

    public static ZebraCertificateInfo parseCertificate(InputStream file, String alias, String password) throws IOException, GeneralSecurityException {
        byte[] data = file.readAllBytes();
        ZebraCertificateInfo info = new ZebraCertificateInfo();
        // ISO-8859-1 maps every byte to one char, so binary DER decodes without error and can
        // safely be scanned for markers.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (text.contains("-----BEGIN ")) {
            Matcher key = PEM_KEY.matcher(text);
            if (key.find()) {
                info.privateKey = key.group() + "\n";
            }
            // Removes every key block and parses certificates only when another PEM block is left,
            // so a key-only file yields just the private key.
            if (key.replaceAll("").contains("-----BEGIN ")) {
                addCertificates(info, CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)));
            }
            return info;
        }
        try {
            addCertificates(info, CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)));
        } catch (CertificateException notX509) {
            // A null password is passed through as a null char array rather than being converted.
            readPkcs12(info, data, alias, password == null ? null : password.toCharArray());
        }
        return info;
    }

    private static void readPkcs12(ZebraCertificateInfo info, byte[] data, String alias, char[] password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(data), password);
        String entry = alias;
        // Without an alias, the first key entry in enumeration order is chosen and later ones are
        // ignored.
        for (String name : Collections.list(store.aliases())) {
            if (entry == null && store.isKeyEntry(name)) {
                entry = name;
            }
        }
        if (entry == null || !store.containsAlias(entry)) {
            throw new IllegalArgumentException("The certificate file holds no entry " + (alias == null ? "with a private key" : "named " + alias));
        }
        Certificate[] chain = store.getCertificateChain(entry);
        if (chain == null) {
            addCertificates(info, List.of(store.getCertificate(entry)));
        } else {
            // The first chain element becomes the client certificate; since clientCertificate is
            // then set, addCertificates sends every remaining element to the CA chain.
            info.clientCertificate = pem("CERTIFICATE", chain[0].getEncoded());
            addCertificates(info, List.of(chain).subList(1, chain.length));
        }
        Key key = store.getKey(entry, password);
        if (key != null) {
            info.privateKey = pem("PRIVATE KEY", key.getEncoded());
        }
    }

    private static void addCertificates(ZebraCertificateInfo info, Iterable<? extends Certificate> certificates) throws CertificateException {
        for (Certificate certificate : certificates) {
            String text = pem("CERTIFICATE", certificate.getEncoded());
            // getBasicConstraints returns -1 for non-CA certificates. The first non-CA certificate
            // becomes the client's, and once one is set every later certificate goes to the CA
            // chain.
            if (((X509Certificate) certificate).getBasicConstraints() >= 0 || info.clientCertificate != null) {
                info.caChain.add(text);
            } else {
                info.clientCertificate = text;
            }
        }
    }

    private static String pem(String type, byte[] der) {
        // Wraps the DER bytes at 64 Base64 chars per line; for example, 100 bytes give 136 chars,
        // split into lines of 64, 64 and 8.
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der) + "\n-----END " + type + "-----\n";
    }
}
