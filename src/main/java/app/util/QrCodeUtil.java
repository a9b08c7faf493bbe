package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.HashMap;
import java.util.Map;

import app.file.CryptoUtil;
import selrano.config.AppConstant;

/**
 * QR codes of the app: links "<api host>home/down?..." whose ids are encrypted with the
 * environment's key, as QRCodeTask reads them back.
 */
public class QrCodeUtil {
	private static final int SIZE = 500;

	/** The text as a QR code in the given colour on white; null when it can't be encoded. */
	public static Bitmap encodeBitmap(String content, int color) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			// the screens lay a logo over the middle of the code: the highest correction keeps it readable
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) pixels[y * SIZE + x] = m.get(x, y) ? color : Color.WHITE;
			}
			return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
		} catch (WriterException | IllegalArgumentException e) {
			return null;
		}
	}

	private static String link(String query) {
		return AppConstant.apiBaseUrl + "home/down?" + query;
	}

	private static String encrypt(String value) {
		return CryptoUtil.encrypt(value, ConfigProperty.getSelranoKey(AppContext.ConfigEnvType));
	}

	/** A user's card: the encrypted user code and the current token number. */
	public static Bitmap createUserQrCode(String userCode, String tokenNum) {
		return encodeBitmap(link("selranoID=" + encrypt(userCode) + "&token=" + tokenNum), Color.BLACK);
	}

	/** A group's card: the already encrypted room id, from the given user. */
	public static Bitmap createQrCode(String selranoId, String encryptedRoomId) {
		return encodeBitmap(link("roomID=" + encryptedRoomId + "&from=" + selranoId), Color.BLACK);
	}

	public static Bitmap createProductQrCode(String productId) {
		return encodeBitmap(link("productId=" + encrypt(productId)), Color.BLACK);
	}
}
