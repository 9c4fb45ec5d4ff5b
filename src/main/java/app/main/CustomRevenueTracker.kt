package app.main

import com.singular.sdk.Singular
import java.util.LinkedHashMap

/**
 * Forwards custom revenue events to Singular.
 */
object CustomRevenueTracker : (String, Double, String, LinkedHashMap<String, Any>) -> Unit {
    /**
     * The arguments are reordered: p3 is passed second and the Double p2 third.
     */
    override fun invoke(p1: String, p2: Double, p3: String, p4: LinkedHashMap<String, Any>) = Singular.customRevenue(p1, p3, p2, p4)
}
