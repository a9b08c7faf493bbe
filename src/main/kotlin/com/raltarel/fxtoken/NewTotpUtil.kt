package com.raltarel.fxtoken

import android.util.Base64
import java.util.concurrent.TimeUnit
import s3.HmacAlgorithm
import s3.OtpConfig
import s3.OtpGenerator

class NewTotpUtil {
    // TOTP with a 60-second time step, 8 digits and HMAC-SHA1; the secret is Base64-encoded
    fun createTimeBasedOneTimePasswordGenerator(secret: String): OtpGenerator {
        // Codes only match if the verifying side uses the same step, digits and algorithm.
        val config = OtpConfig(60, TimeUnit.SECONDS, 8, HmacAlgorithm.SHA1)
        // Malformed Base64 makes decode throw IllegalArgumentException, so no generator is
        // returned.
        return OtpGenerator(Base64.decode(secret, Base64.DEFAULT), config)
    }
}
