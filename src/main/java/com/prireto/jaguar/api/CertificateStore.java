/*
 * Holds a trust set read once from a BKS keystore bundled as a raw app resource, and answers two
 * questions about X.509 certificates: whether one matches a bundled certificate, and which bundled
 * certificate signed it. The constructor loads the keystore and then indexes every certificate in
 * it by subject name. After that, both query methods only read that index. getInstance creates one
 * process-wide instance lazily.
 */
package com.prireto.jaguar.api;

import android.content.Context;
import android.content.res.Resources;

import com.jaguar.incontrolremote.ch.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Certificate store that trusts certificates from the bundled keystore.
 */
public class CertificateStore {

    final KeyStore keyStore;

    /**
     * Keyed by subject principal; when two entries share a subject, the one enumerated last
     * replaces the earlier one.
     */
    private final HashMap<Principal, X509Certificate> trustedCertificates;

    /**
     * 5 * 1024 * 28 = 143,360 bytes of read buffer for the keystore stream.
     */
    private static final int BUFFER_SIZE = 5 * 1024 * 28;

    private static CertificateStore instance;

    /**
     * The first caller's context is the one used to read the resource, and later contexts are
     * ignored. If construction throws, instance stays null and the next call tries again.
     */
    public static synchronized CertificateStore getInstance(Context context) {
        if (instance == null) {
            instance = new CertificateStore(context);
        }
        return instance;
    }

    private CertificateStore(Context context) {
        KeyStore keyStore = loadKeyStore(context);

        trustedCertificates = indexCertificates(keyStore);

        this.keyStore = keyStore;
    }

    /**
     * Matches on subject name first, then requires the bundled certificate's public key to equal
     * the given one, so a certificate with a known subject but a different key is rejected.
     */
    public boolean isTrusted(X509Certificate certificate) {
        X509Certificate trusted = trustedCertificates.get(certificate.getSubjectX500Principal());

        return trusted != null && trusted.getPublicKey().equals(certificate.getPublicKey());
    }

    /**
     * Returns null in three cases: no bundled certificate has c's issuer as its subject, the match
     * has c's own subject, or c's signature does not verify against the match's public key.
     */
    public X509Certificate findIssuer(X509Certificate c) {
        X509Certificate issuer = trustedCertificates.get(c.getIssuerX500Principal());

        if (issuer == null) {
            return null;
        }

        // A self-signed certificate has no separate issuer
        if (issuer.getSubjectX500Principal().equals(c.getSubjectX500Principal())) {
            return null;
        }

        try {
            c.verify(issuer.getPublicKey());
        } catch (GeneralSecurityException ignored) {
            issuer = null;
        }

        return issuer;
    }

    private HashMap<Principal, X509Certificate> indexCertificates(KeyStore keyStore) {
        try {
            HashMap<Principal, X509Certificate> result = new HashMap<Principal, X509Certificate>();
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
                String alias = aliases.nextElement();
                // getCertificate yields null for aliases that hold no certificate, and those are
                // skipped.
                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                if (certificate != null) {
                    result.put(certificate.getSubjectX500Principal(), certificate);
                }
            }
            return result;
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Every checked failure, and a missing resource, becomes an AssertionError, which propagates
     * out of the constructor and getInstance.
     */
    private KeyStore loadKeyStore(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            BufferedInputStream stream = new BufferedInputStream(
                    context.getResources().openRawResource(R.raw.cacerts),
                    BUFFER_SIZE);
            try {
                keyStore.load(stream, "changeit".toCharArray());
            } finally {
                // A close failure is only logged, and the already loaded keystore is still
                // returned.
                try {
                    stream.close();
                } catch (IOException e) {
                    timber.log.Timber.w("SystemKeyStore:" + e);
                }
            }
            return keyStore;
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (CertificateException e) {
            throw new AssertionError(e);
        } catch (Resources.NotFoundException e) {
            throw new AssertionError(e);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
