/*
 * Job 14: what counts as playback moving, as the player feeds VLC's samples to VlcProgressProbe.
 */
package com.m327.tvlatino.desktop.ui

import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class VlcProgressProbeTest {
    @Test
    fun picturesThenAudioThenTimeDecide() {
        val probe = VlcProgressProbe()
        assertTrue(probe.observe(true, 1000, null, null))
        assertFalse(probe.observe(false, 2000, null, null))
        assertTrue(probe.observe(true, 3000, 5, 10))
        // Once pictures were seen, a frozen picture is no progress even though time and audio move.
        assertFalse(probe.observe(true, 4000, 5, 20))
        assertTrue(probe.observe(true, 4000, 6, 20))
        probe.reset()
        // A radio-like stream with no pictures moves by its audio buffers.
        assertTrue(probe.observe(true, 0, 0, 3))
        assertFalse(probe.observe(true, 9000, 0, 3))
    }
}
