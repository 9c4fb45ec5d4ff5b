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
    override fun invoke(p1: String, p2: JSONObject) = Singular.eventJSON(p1, p2)
}
