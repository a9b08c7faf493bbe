package util;

/** File encryption under the name FileTransformer; see FileCrypto. */
public class FileTransformer extends FileCrypto {
	public boolean transform(int mode, String source, String target, String key) {
		return crypt(mode, source, target, key);
	}
}
