package app.datastore.prefs

import java.util.Collections

// Copies the entries into a new unfrozen instance and lets the transform change the copy.
suspend fun Preferences.withMutablePreferences(transform: suspend (MutablePreferences) -> Unit): MutablePreferences {
  // The cast fails unless the receiver is a MutablePreferences.
  val map = Collections.unmodifiableMap((this as MutablePreferences).preferencesMap)
  // The copy is detached, so edits made in transform leave this instance unchanged.
  val mutablePreferences = MutablePreferences(map.toMutableMap(), false)
  transform(mutablePreferences)
  return mutablePreferences
}
