package app.billing

/** True when the installed app's signature is the one the service expects. */
suspend fun signatureCheckTask(activity: BaseActivity) = !IntegrityCheckJob(activity).execute()
