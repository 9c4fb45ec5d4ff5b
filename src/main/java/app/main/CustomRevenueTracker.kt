package app.main

import com.singular.sdk.Singular
import java.util.LinkedHashMap

/**
 * Forwards custom revenue events to Singular.
 */
object CustomRevenueTracker : (String, Double, String, LinkedHashMap<String, Any>) -> Unit {
    /**
     * The arguments are reordered: currency is passed second and the Double amount third.
     */
    override fun invoke(eventName: String, amount: Double, currency: String, attributes: LinkedHashMap<String, Any>) =
        Singular.customRevenue(eventName, currency, amount, attributes)
}
