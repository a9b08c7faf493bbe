/*
 * Stand-in for libFxToken, the one-time password library that com.raltarel.fxtoken.FxTokenCli
 * loads (System.loadLibrary("FxToken")) and that the project does not hold. Written from its
 * callers (TokenUtil, TokenUtilNew): FxToken_Cli_GenerateToken(user id, device id, time in
 * seconds, key, max valid key value, token base, token length) returns an FxTokenModel whose
 * retValue, tokenValue (numeric mode, base 0) and tokenString (letters, base 26, or letters and
 * digits, base 36) they read.
 *
 * The token: the time is cut into steps of "max valid key value" minutes (TokenUtil shows each
 * token for that long); HMAC-SHA1 keyed with "user id:device id:key" over the step number (8 bytes,
 * big-endian); dynamic truncation as in RFC 4226. Numeric tokens have 6 digits (100000-999999: the
 * callers show the int without padding), other tokens "token length" characters of the base.
 * retValue is 0, or -1 for arguments it cannot use (then the token is 0 and empty).
 * ApiServer's FxTokenApi checks a token by the same steps.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

static uint32_t rol(uint32_t v, int n) { return (v << n) | (v >> (32 - n)); }

static void sha1_block(uint32_t h[5], const unsigned char *p) {
	uint32_t w[80], a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
	for (int i = 0; i < 16; i++)
		w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16 | (uint32_t)p[4 * i + 2] << 8 | p[4 * i + 3];
	for (int i = 16; i < 80; i++)
		w[i] = rol(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
	for (int i = 0; i < 80; i++) {
		uint32_t f, k;
		if (i < 20) { f = (b & c) | (~b & d); k = 0x5A827999; }
		else if (i < 40) { f = b ^ c ^ d; k = 0x6ED9EBA1; }
		else if (i < 60) { f = (b & c) | (b & d) | (c & d); k = 0x8F1BBCDC; }
		else { f = b ^ c ^ d; k = 0xCA62C1D6; }
		uint32_t t = rol(a, 5) + f + e + k + w[i];
		e = d; d = c; c = rol(b, 30); b = a; a = t;
	}
	h[0] += a; h[1] += b; h[2] += c; h[3] += d; h[4] += e;
}

/* SHA-1 of a then b (b may be empty) into out[20]. */
static void sha1(const unsigned char *a, size_t alen, const unsigned char *b, size_t blen, unsigned char out[20]) {
	uint32_t h[5] = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
	unsigned char block[64];
	size_t total = alen + blen, n = 0;
	for (size_t i = 0; i < total; i++) {
		block[n++] = i < alen ? a[i] : b[i - alen];
		if (n == 64) { sha1_block(h, block); n = 0; }
	}
	block[n++] = 0x80;
	if (n > 56) { memset(block + n, 0, 64 - n); sha1_block(h, block); n = 0; }
	memset(block + n, 0, 56 - n);
	uint64_t bits = (uint64_t)total * 8;
	for (int i = 0; i < 8; i++) block[56 + i] = (unsigned char)(bits >> (56 - 8 * i));
	sha1_block(h, block);
	for (int i = 0; i < 20; i++) out[i] = (unsigned char)(h[i / 4] >> (24 - 8 * (i % 4)));
}

static void hmac_sha1(const unsigned char *key, size_t klen, const unsigned char *msg, size_t mlen, unsigned char out[20]) {
	unsigned char k[64] = {0}, pad[64], inner[20];
	if (klen > 64) sha1(key, klen, NULL, 0, k); else memcpy(k, key, klen);
	for (int i = 0; i < 64; i++) pad[i] = k[i] ^ 0x36;
	sha1(pad, 64, msg, mlen, inner);
	for (int i = 0; i < 64; i++) pad[i] = k[i] ^ 0x5c;
	sha1(pad, 64, inner, 20, out);
}

JNIEXPORT jobject JNICALL Java_com_raltarel_fxtoken_FxTokenCli_FxToken_1Cli_1GenerateToken(JNIEnv *env, jclass cls,
		jstring userId, jstring deviceId, jlong timeValue, jint key, jint maxValidKeyValue, jint tokenBase, jint tokenLen) {
	jclass modelClass = (*env)->FindClass(env, "com/raltarel/fxtoken/FxTokenModel");
	jmethodID init = (*env)->GetMethodID(env, modelClass, "<init>", "(IILjava/lang/String;)V");
	char token[16] = "";
	int ret = -1, value = 0;
	if (userId != NULL && deviceId != NULL && maxValidKeyValue > 0 && timeValue >= 0
			&& (tokenBase == 0 || ((tokenBase == 26 || tokenBase == 36) && tokenLen > 0 && tokenLen <= 12))) {
		const char *user = (*env)->GetStringUTFChars(env, userId, NULL);
		const char *device = (*env)->GetStringUTFChars(env, deviceId, NULL);
		char secret[512];
		int slen = snprintf(secret, sizeof secret, "%s:%s:%d", user, device, (int)key);
		(*env)->ReleaseStringUTFChars(env, userId, user);
		(*env)->ReleaseStringUTFChars(env, deviceId, device);
		if (slen > 0 && slen < (int)sizeof secret) {
			uint64_t step = (uint64_t)timeValue / ((uint64_t)maxValidKeyValue * 60);
			unsigned char msg[8], mac[20];
			for (int i = 0; i < 8; i++) msg[i] = (unsigned char)(step >> (56 - 8 * i));
			hmac_sha1((const unsigned char *)secret, (size_t)slen, msg, 8, mac);
			int off = mac[19] & 0x0f;
			uint32_t bin = ((uint32_t)(mac[off] & 0x7f) << 24) | (uint32_t)mac[off + 1] << 16 | (uint32_t)mac[off + 2] << 8 | mac[off + 3];
			if (tokenBase == 0) {
				value = (int)(bin % 900000 + 100000);
				snprintf(token, sizeof token, "%d", value);
			} else {
				static const char digits[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
				uint64_t v = 0;
				for (int i = 0; i < 8; i++) v = v << 8 | mac[(off + i) % 20];
				v &= 0x7fffffffffffffffULL;
				for (int i = tokenLen - 1; i >= 0; i--) { token[i] = digits[v % (uint64_t)tokenBase]; v /= (uint64_t)tokenBase; }
				token[tokenLen] = '\0';
				value = (int)bin;
			}
			ret = 0;
		}
	}
	return (*env)->NewObject(env, modelClass, init, (jint)ret, (jint)value, (*env)->NewStringUTF(env, token));
}
