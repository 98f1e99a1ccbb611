// Stand-in for the TinkerPatch SDK (a hot-patch service, not to be had here): asks for no patch.
package com.tinkerpatch.sdk

class TinkerPatch private constructor() {
    fun fetchPatchUpdate(immediately: Boolean): TinkerPatch = this

    companion object {
        private val instance = TinkerPatch()

        @JvmStatic
        fun with(): TinkerPatch = instance
    }
}
