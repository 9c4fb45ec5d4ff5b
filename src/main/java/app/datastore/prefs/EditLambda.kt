package app.datastore.prefs

// Runs the transform and marks its result as frozen.
suspend fun Preferences.edit(transform: suspend (Preferences) -> Preferences): Preferences {
  val mutablePreferences = transform(this)
  (mutablePreferences as MutablePreferences).frozen.set(true)
  return mutablePreferences
}
