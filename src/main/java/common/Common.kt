package common

/** The service's servers: the app talks to one of them, set before the main screen starts. */
enum class Environment { LOCAL, DEV, STAGE, PRODUCT }

/** What the web page asks the main screen to do with the JSON it passes. */
enum class WebActionType { SHARE, DOWNLOAD }
