package lib.ui.widget

/** The preview's export: hands the exported file's path on, "" when the export failed. */
object FileExporter {

    /**
     * path is "" when the export failed; check it before use.
     */
    interface PathCallback {
        fun onExported(path: String)
    }
}
