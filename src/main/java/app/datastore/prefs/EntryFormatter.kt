/*
 * Formats one map entry as an indented line holding the key's name, an equals sign and the value,
 * through one shared INSTANCE.
 */
package app.datastore.prefs

import kotlin.jvm.internal.Lambda

class EntryFormatter(arity: Int) : Lambda<String>(arity), (Map.Entry<DownloadHost, Any?>) -> String {
  override fun invoke(entry: Map.Entry<DownloadHost, Any?>): String = "  ${entry.key.name} = ${entry.value}"

  companion object {
    @JvmField
    val INSTANCE = EntryFormatter(1)
  }
}
