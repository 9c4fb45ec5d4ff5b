/*
 * Applies remote domain settings or forwards a named event to Singular, depending on the int fixed
 * at construction. The two companion instances give callers ready one-argument functions. Each
 * branch casts its argument without checking, so the argument's type must match the branch.
 */
package app.main

import com.velrito.lib.data.Domain
import com.singular.sdk.Singular
import app.share.AppPrefs

/**
 * [switchCase] 0 applies remote domains, other values report an event to Singular.
 */
class ConfigEventHandler(private val switchCase: Int) : Function1<Any?, Unit> {

    override fun invoke(it: Any?) {
        when(switchCase) {
            0 -> {
                val domains = it as Domain

                // An empty string keeps the stored value, so a partial Domain only overwrites the
                // fields it carries.
                if(domains.serviceDomain != "")
                    AppPrefs.platformInfoData.serviceDomain = domains.serviceDomain

                if(domains.flexDomain != "")
                    AppPrefs.platformInfoData.flexDomain = domains.flexDomain

                if(domains.balconyId != "")
                    AppPrefs.platformInfoData.balconyId = domains.balconyId
            }
            else -> {
                val event = it as String
                Singular.event(event)
            }
        }
    }

    companion object {
        @JvmStatic
        val DOMAIN_HANDLER = ConfigEventHandler(0)
        @JvmStatic
        val EVENT_HANDLER = ConfigEventHandler(1)
    }

}
