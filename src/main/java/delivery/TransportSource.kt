package delivery

import com.applovin.impl.mediation.ads.c_2
import com.google.android.gms.internal.ads.a_2

/** Gives the named transport that sends events in an encoding, turned into payloads by a transformer. */
interface TransportSource {
    fun getTransport(name: String, encoding: PayloadEncoding, transformer: c_2): Transport

    /** Schedules events for delivery. */
    fun interface Transport {
        fun schedule(event: TransportEvent, callback: a_2)
    }
}
