/*
 * Defines how the stored secret is protected: encrypt turns plain bytes into a stored blob, and
 * decrypt reverses it. Only decrypt declares the checked key-store and cipher exceptions, so Java
 * callers must handle them. kind names the implementation; PlainCipher, for example, reports plain
 * and returns bytes unchanged.
 */
package com.example.pairing

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/** Chiffrement du secret au repos. Interface testable. */
interface SecretCipher {
    fun encrypt(plain: ByteArray): ByteArray

    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        KeyStoreException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class,
        UnrecoverableKeyException::class, CertificateException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class,
    )
    fun decrypt(blob: ByteArray): ByteArray
    val kind: String
}
