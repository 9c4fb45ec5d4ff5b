package app.net

import security.SecureRandomHolder

object RandomPortSupplier : () -> Int {
    /**
     * Returns a random value between 65536 and [Int.MAX_VALUE].
     */
    override fun invoke(): Int {
        // Bound 2147418112 plus 65536 is 2^31, so results never overflow.
        return SecureRandomHolder.instance.getRandom().nextInt(2147418112) + 65536
    }
}
