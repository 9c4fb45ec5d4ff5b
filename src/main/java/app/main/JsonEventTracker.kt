package app.main

import com.singular.sdk.Singular
import org.json.JSONObject

/**
 * Forwards events with JSON attributes to Singular.
 */
object JsonEventTracker : (String, JSONObject) -> Unit {
    /**
     * Passes the event name and JSON attributes to Singular.eventJSON as they are.
     */
    override fun invoke(eventName: String, attributes: JSONObject) = Singular.eventJSON(eventName, attributes)
}
