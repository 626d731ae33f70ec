// Stand-in for the Block Store client's store request (see BackupClientFactory.kt): the bytes to
// store and whether they may also go to the cloud backup, which this stand-in has not.
package app.backup

class BackupRequest private constructor(val bytes: ByteArray, val flag: Boolean) {
    class Builder {
        private var bytes = ByteArray(0)
        private var flag = false

        fun setBytes(bytes: ByteArray) = apply { this.bytes = bytes }

        fun setFlag(flag: Boolean) = apply { this.flag = flag }

        fun build() = BackupRequest(bytes, flag)
    }
}
