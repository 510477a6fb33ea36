package com.zebra.sdk.commandline.commands.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zebra.sdk.commandline.internal.Cli;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertCertificateCommandTest extends PrinterStandInTest {

    @TempDir
    static Path dir;

    /** client.p12 holds the client's key and its chain: the client certificate signed by ca. */
    @BeforeAll
    static void makeCertificates() throws Exception {
        keytool("-genkeypair", "-alias", "ca", "-dname", "CN=ca", "-ext", "bc:c", "-keyalg", "RSA", "-keystore", "ca.p12");
        keytool("-genkeypair", "-alias", "client", "-dname", "CN=client", "-keyalg", "RSA", "-keystore", "client.p12");
        keytool("-certreq", "-alias", "client", "-keystore", "client.p12", "-file", "client.csr");
        keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-infile", "client.csr", "-outfile", "signed.pem");
        keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-file", "ca.pem");
        keytool("-importcert", "-noprompt", "-alias", "root", "-file", "ca.pem", "-keystore", "client.p12");
        keytool("-importcert", "-alias", "client", "-file", "signed.pem", "-keystore", "client.p12");
        keytool("-exportcert", "-alias", "client", "-keystore", "client.p12", "-file", "client.cer");
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        try (FileInputStream chain = new FileInputStream(dir.resolve("signed.pem").toFile()); FileInputStream ca = new FileInputStream(dir.resolve("ca.pem").toFile())) {
            Files.write(dir.resolve("chain.p7b"), factory.generateCertPath(List.of(factory.generateCertificate(chain), factory.generateCertificate(ca))).getEncoded("PKCS7"));
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(dir.resolve("client.p12").toFile()), "secret".toCharArray());
        Files.writeString(dir.resolve("client.key"), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(store.getKey("client", "secret".toCharArray()).getEncoded()) + "\n-----END PRIVATE KEY-----\n");
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        command.addAll(List.of("-storetype", "PKCS12", "-storepass", "secret"));
        assertEquals(0, new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start().waitFor(), String.join(" ", args));
    }

    /** @return the names of the files that the output stores, each checked against the size in its header. */
    private static List<String> storedFiles(String certificateFile, String... options) throws Exception {
        Path out = dir.resolve(certificateFile + String.join("", options) + ".zpl");
        List<String> args = new java.util.ArrayList<>(List.of("certificate", "-c", dir.resolve(certificateFile).toString(), "-f", out.toString()));
        args.addAll(List.of(options));
        assertEquals(0, Cli.run(args.toArray(new String[0])).status());
        String zpl = Files.readString(out);
        Matcher header = Pattern.compile("! CISDFCRC16\r\n[0-9A-F]{4}\r\n(\\S+)\r\n([0-9A-F]{8})\r\n[0-9A-F]{4}\r\n").matcher(zpl);
        List<String> names = new java.util.ArrayList<>();
        while (header.find()) {
            String body = zpl.substring(header.end(), header.end() + Integer.parseInt(header.group(2), 16));
            assertTrue(body.startsWith("-----BEGIN ") && body.endsWith("-----\n"), body);
            assertTrue(zpl.startsWith("\r\n", header.end() + body.length()));
            names.add(header.group(1));
        }
        return names;
    }

    @Test
    void writesCertificateChainAndKeyOfAPkcs12File() throws Exception {
        assertEquals(List.of("E:CERTCLN.NRD", "E:CACERTSV.NRD", "E:PRIVKEY.NRD"), storedFiles("client.p12", "-k", "secret"));
        assertTrue(Files.readString(dir.resolve("client.p12-ksecret.zpl")).endsWith("-----END PRIVATE KEY-----\n\r\n! U1 setvar \"wlan.private_key_password\" \"secret\"\r\n"));
    }

    @Test
    void storesTheFilesOnThePrinterAndWritesTheOutputToo() throws Exception {
        Path out = dir.resolve("both.zpl");
        assertEquals(0, Cli.run("certificate", "-c", dir.resolve("client.p12").toString(), "-k", "secret", "-p", tcp(), "-f", out.toString()).status());
        await("store the files", () -> printer.files().keySet().containsAll(List.of("E:CERTCLN.NRD", "E:PRIVKEY.NRD", "E:CACERTSV.NRD")));
        String zpl = Files.readString(out);
        for (String file : new String[] {"E:CERTCLN.NRD", "E:PRIVKEY.NRD", "E:CACERTSV.NRD"}) {
            String stored = new String(printer.files().get(file));
            assertTrue(stored.startsWith("-----BEGIN ") && zpl.contains(file + "\r\n") && zpl.contains(stored), file);
        }
        await("set the key password", () -> "secret".equals(printer.setting("wlan.private_key_password")));
    }

    @Test
    void readsEachFormat() throws Exception {
        assertEquals(List.of("E:CERTCLN.NRD"), storedFiles("client.cer"));
        assertEquals(List.of("E:CACERTSV.NRD"), storedFiles("ca.pem"));
        assertEquals(List.of("E:CERTCLN.NRD", "E:CACERTSV.NRD"), storedFiles("chain.p7b"));
        assertEquals(List.of("E:PRIVKEY.NRD"), storedFiles("client.key"));
        assertEquals(List.of("E:CACERTSV.NRD"), storedFiles("client.p12", "-k", "secret", "-a", "root"));
    }

    @Test
    void refusesAnExistingOutputAMissingFileAWrongPasswordAndAnUnknownAlias() throws Exception {
        Path existing = Files.writeString(dir.resolve("existing.zpl"), "");
        String p12 = dir.resolve("client.p12").toString();
        assertTrue(Cli.run("certificate", "-c", p12, "-k", "secret", "-f", existing.toString()).out().startsWith("The output file"));
        assertTrue(Cli.run("certificate", "-c", dir.resolve("none.p12").toString(), "-f", "x.zpl").out().startsWith("The provided certificate file"));
        Cli.Result wrongPassword = Cli.run("certificate", "-c", p12, "-k", "wrong", "-f", dir.resolve("w.zpl").toString());
        assertEquals(1, wrongPassword.status());
        assertTrue(wrongPassword.out().startsWith("keystore password was incorrect"));
        assertTrue(Cli.run("certificate", "-c", p12, "-k", "secret", "-a", "other", "-f", dir.resolve("a.zpl").toString()).out().startsWith("The certificate file holds no entry named other"));
    }
}
