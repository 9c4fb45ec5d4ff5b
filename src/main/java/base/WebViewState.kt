package base

/** The page the main screen's web view shows now. */
class WebViewState {
    var url: String? = null
}
