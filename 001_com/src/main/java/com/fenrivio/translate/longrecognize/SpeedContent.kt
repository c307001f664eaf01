/*
 * Holds host and port constants for a debug and a release endpoint, both using port 443.
 */
package com.fenrivio.translate.longrecognize

class SpeedContent {
    companion object{
        //test
        const val HOST_DEBUG: String = "debug-rpc.service.example"
        const val PORT_DEBUG: Int = 443

        //release
        const val HOST_RELEASE: String = "rpc.service.example"
        const val PORT_RELEASE: Int = 443
    }
}
