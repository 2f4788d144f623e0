package app.di2

import ue.a1_2
import ue.h0_2
import ue.k0_2
import ue.l0_2
import ue.s2_2

class CoroutineScopeProvider {
    /**
     * Each call returns a new instance built here; nothing is cached or shared between calls.
     */
    fun createScope(): k0_2 =
        l0_2.a(a1_2.c().plus(s2_2.b()))

    fun mainDispatcher(): h0_2 =
        a1_2.b()
}
