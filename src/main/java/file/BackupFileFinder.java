package file;

import android.util.Log;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger;

/**
 * Opens a chat backup sealed by crypto.FileVerifier: checks the password, unzips into destDir and
 * returns the files in the order they were packed; null when the password is wrong or the file is
 * not such a backup.
 */
public class BackupFileFinder {

    private static final byte[] MAGIC = {'C', 'V', 'B', 'K'};
    private static final int SALT_LEN = 16, IV_LEN = 12, ITERATIONS = 10000;

    public static File[] findBackupFiles(String zipPath, String destDir, String password) {
        if (password == null || zipPath == null) return null;
        try {
            byte[] all = read(new File(zipPath));
            int head = MAGIC.length + SALT_LEN + IV_LEN;
            if (all.length <= head || !Arrays.equals(Arrays.copyOf(all, MAGIC.length), MAGIC)) return null;
            byte[] salt = Arrays.copyOfRange(all, MAGIC.length, MAGIC.length + SALT_LEN);
            byte[] iv = Arrays.copyOfRange(all, MAGIC.length + SALT_LEN, head);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] zipped = cipher.doFinal(all, head, all.length - head);
            File dir = new File(destDir);
            dir.mkdirs();
            List<File> files = new ArrayList<File>();
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) continue;
                    File out = new File(dir, new File(entry.getName()).getName());
                    OutputStream os = new FileOutputStream(out);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = zip.read(buffer)) > 0) os.write(buffer, 0, n);
                    } finally {
                        os.close();
                    }
                    files.add(out);
                }
            } finally {
                zip.close();
            }
            return files.toArray(new File[0]);
        } catch (Exception e) {
            Logger.log(Log.ERROR, "BackupFileFinder.findBackupFiles: " + e);
            return null;
        }
    }

    private static byte[] read(File file) throws java.io.IOException {
        InputStream in = new FileInputStream(file);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
