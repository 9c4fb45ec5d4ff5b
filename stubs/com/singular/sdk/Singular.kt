// Stand-in for the Singular attribution SDK (not served by Maven Central): keeps events in memory, resolves deep links from the init intent.
package com.singular.sdk

import android.content.Context
import org.json.JSONObject

object Singular {
    /** One tracked event; [currency] and [amount] are set only for revenue events. */
    data class Event(
        val name: String,
        val attributes: Map<String, Any?> = emptyMap(),
        val currency: String? = null,
        val amount: Double? = null,
    )

    @JvmStatic var config: SingularConfig? = null
        private set

    /** Every tracked event, oldest first. */
    @JvmStatic val events: List<Event> get() = synchronized(log) { log.toList() }
    private val log = mutableListOf<Event>()

    @JvmStatic
    fun init(context: Context, config: SingularConfig) {
        this.config = config
        val handler = config.linkHandler ?: return
        val uri = config.linkIntent?.data ?: return
        val passthrough = if (uri.isHierarchical) uri.getQueryParameter("_p") else null
        // Always non-deferred and read straight from the intent URI; the real SDK resolves links
        // through its servers.
        handler.onResolved(SingularLinkParams(uri.toString(), passthrough, isDeferred = false))
    }

    @JvmStatic fun event(name: String) = record(Event(name))

    @JvmStatic
    fun eventJSON(name: String, args: JSONObject) =
        record(Event(name, args.keys().asSequence().associateWith { args.opt(it) }))

    @JvmStatic
    fun customRevenue(eventName: String, currency: String, amount: Double, attributes: Map<String, Any>) =
        record(Event(eventName, attributes.toMap(), currency, amount))

    private fun record(event: Event) {
        // Only recorded; real Singular sends events to its servers.
        synchronized(log) { log += event }
    }
}
