package crypto;

import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger;

/**
 * Packs the chat backup: zips one file (under its own name) and seals the zip with the password
 * (AES-GCM, key from PBKDF2), so that only file.BackupFileFinder with the same password opens it.
 * The sealed file: "CVBK", 16 bytes of salt, 12 bytes of nonce, then the encrypted zip.
 */
public class FileVerifier {

    static final byte[] MAGIC = {'C', 'V', 'B', 'K'};
    static final int SALT_LEN = 16, IV_LEN = 12, ITERATIONS = 10000;

    /** Seals srcPath into zipPath; returns the sealed file's name, or null when it failed. */
    public static String verify(String srcPath, String zipPath, String password) {
        if (password == null || srcPath == null) return null;
        File src = new File(srcPath);
        if (!src.isFile()) return null;
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(zipped);
            zip.putNextEntry(new ZipEntry(src.getName()));
            InputStream in = new FileInputStream(src);
            try {
                copy(in, zip);
            } finally {
                in.close();
            }
            zip.closeEntry();
            zip.close();
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[SALT_LEN];
            byte[] iv = new byte[IV_LEN];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, password, salt, iv);
            byte[] sealed = cipher.doFinal(zipped.toByteArray());
            File out = new File(zipPath);
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                os.write(MAGIC);
                os.write(salt);
                os.write(iv);
                os.write(sealed);
            } finally {
                os.close();
            }
            return out.getName();
        } catch (Exception e) {
            Logger.log(Log.ERROR, "FileVerifier.verify: " + e);
            return null;
        }
    }

    static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }
}
