package delivery

/** The name of the encoding of a transport's payloads. */
class PayloadEncoding(val name: String)
