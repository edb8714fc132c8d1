// Signs a package with apksig (APK signature schemes v1, v2 and v3): build/resources.sh runs it over the build's package
// with the key it made for the build. Arguments: KEYSTORE.p12 PASSWORD IN.apk OUT.apk CERTIFICATE.der
import com.android.apksig.ApkSigner;
import com.android.apksig.KeyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Reads the key and certificate stored under the alias "app" in a PKCS#12 store and signs the
 * package with that one certificate. It then writes the certificate in DER form. All five
 * arguments are required; a missing one throws ArrayIndexOutOfBoundsException.
 */
public class SignApk {
    public static void main(String[] args) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            // The one password both opens the store here and unlocks the key below.
            store.load(in, args[1].toCharArray());
        }
        PrivateKey key = (PrivateKey) store.getKey("app", args[1].toCharArray());
        X509Certificate certificate = (X509Certificate) store.getCertificate("app");
        // The signer list has a single entry, so the package carries exactly one signer, named
        // "app".
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("app", new KeyConfig.Jca(key),
                List.of(certificate)).build();
        new ApkSigner.Builder(List.of(signer)).setInputApk(new File(args[2])).setOutputApk(new File(args[3])).build().sign();
        // This runs only after sign() returns, so a signing that throws writes no certificate
        // file.
        Files.write(Path.of(args[4]), certificate.getEncoded());
    }
}
