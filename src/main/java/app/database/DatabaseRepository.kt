/*
 * Stores purchase records in one SQLite table keyed by trade id, so a record can be read back,
 * replaced, and removed once its retry is done. Inserting a row with an existing trade id replaces
 * that row. getAll reads the rows back by column position.
 */
package app.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velrito.lib.database.PurchaseHistory

/** Purchases whose consume failed, kept in SQLite for the retry at the next start. */
class DatabaseRepository(context: Context) : SQLiteOpenHelper(context, "purchase.db", null, 1) {
    /**
     * Points at the helper itself, so callers use the repository as its own data access object.
     */
    val dao = this

    override fun onCreate(db: SQLiteDatabase) = db.execSQL(
        "CREATE TABLE purchase_history (tradeId TEXT PRIMARY KEY, userId INTEGER, createDate INTEGER, purchaseToken TEXT, " +
            "productId TEXT, orderId TEXT, purchaseState INTEGER, retryCount INTEGER)"
    )

    /** The table has one version so far. */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Columns are read by index in table order, so the CREATE statement and this mapping must keep
     * the same order. An empty table gives an empty list, and use closes the cursor.
     */
    fun getAll(): List<PurchaseHistory> = readableDatabase.rawQuery("SELECT * FROM purchase_history", null).use { c ->
        generateSequence { if (c.moveToNext()) c else null }.map {
            PurchaseHistory(it.getString(0), it.getInt(1), it.getLong(2), it.getString(3), it.getString(4), it.getString(5), it.getInt(6), it.getInt(7))
        }.toList()
    }

    /**
     * CONFLICT_REPLACE makes a second insert with the same tradeId overwrite the first row, for
     * example to store a raised retryCount.
     */
    fun insertPurchase(history: PurchaseHistory) = writableDatabase.insertWithOnConflict("purchase_history", null, ContentValues().apply {
        put("tradeId", history.tradeId); put("userId", history.userId); put("createDate", history.createDate)
        put("purchaseToken", history.purchaseToken); put("productId", history.productId); put("orderId", history.orderId)
        put("purchaseState", history.purchaseState); put("retryCount", history.retryCount)
    }, SQLiteDatabase.CONFLICT_REPLACE)

    fun deletePurchase(tradeId: String) = writableDatabase.delete("purchase_history", "tradeId = ?", arrayOf(tradeId))
}
