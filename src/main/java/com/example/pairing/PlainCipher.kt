package com.example.pairing

/**
 * Repli SANS chiffrement : le secret est stocké TEL QUEL.
 * `kind = "plain"` le rend repérable en diagnostic.
 */
class PlainCipher : SecretCipher {
    override val kind = "plain"
    /**
     * Returns the same array instance in both directions, with no copy.
     */
    override fun encrypt(plain: ByteArray): ByteArray = plain
    override fun decrypt(blob: ByteArray): ByteArray = blob
}
