package app.billing

/** True when the installed app's signature is the one the service expects. */
suspend fun SignatureCheckTask(activity: BaseActivity) = !IntegrityCheckJob(activity).invokeSuspend()
