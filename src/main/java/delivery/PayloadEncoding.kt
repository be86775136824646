package delivery

/** The encoding of the payloads that a transport sends, by name. */
data class PayloadEncoding(val name: String)
