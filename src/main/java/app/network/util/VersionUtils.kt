/*
 * Compares dot-separated numeric version strings segment by segment, reporting whether the remote
 * one is newer.
 */
package app.network.util

class VersionUtils {

    companion object VersionComparator {
        fun isNewerVersion(localVersion: String?, remoteVersion: String?): Boolean {
            if (localVersion == null || remoteVersion == null) return false

            val local = localVersion.split("\\.".toRegex()).toTypedArray()
            val remote = remoteVersion.split("\\.".toRegex()).toTypedArray()

            // Only remote segments are walked: local 1.2 against remote 1.2.1 is true at index 2
            // (0 < 1), local 1.2.3 against 1.2 is false, and non-numeric segments throw
            // NumberFormatException.
            for (i in remote.indices) {
                // a segment missing from the local version counts as 0
                val localNum = if (i < local.size) local[i].toInt() else 0
                val remoteNum = remote[i].toInt()

                if (remoteNum > localNum) return true
                if (remoteNum < localNum) return false
            }
            return false
        }
    }
}
