package delivery

/** Hands out the transport of a name, which sends events in an encoding, each turned into bytes by the transformer. */
fun interface TransportSource {
    fun getTransport(name: String, encoding: PayloadEncoding, transformer: (Any?) -> ByteArray): Transport

    /** Schedules an event for sending and reports the outcome to its callback. */
    fun interface Transport {
        fun schedule(event: TransportEvent, callback: (Exception?) -> Unit)
    }
}
