package app.remote

import app.share.AppPrefs
import app.share.ServerType

// Remote Config 설정
object RemoteConfigInitializer : () -> bb.b_2 {
    override fun invoke(): bb.b_2 {
        return m9.g_2.c().b(bb.e_2::class.java).a().apply {
            // Minimum seconds between fetches: 3600 on production, 0 on every other server type.
            val fetchInterval = if (ServerType.PRODUCT == AppPrefs.serverType) 3600L else 0L
            if (fetchInterval < 0L) {
                throw IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. $fetchInterval is an invalid argument")
            }
            m7.h_2.h(b, i5.j0_2(this, 3,
                d1.b0_2().apply {
                    a = 60L
                    b = fetchInterval
                }
            ))
        }
    }
}
