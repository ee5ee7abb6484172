/*
 * The label a resume point shows on rails and detail sheets: the time left when the entry is part
 * way through, or "from the start" when it has no usable position (none yet, or past the end).
 */
package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.data.ResumeEntry
import com.m327.tvlatino.desktop.ui.catalog.watchProgress

object ResumePolicy {
    fun labelFor(entry: ResumeEntry, spanish: Boolean): String {
        val progress = watchProgress(entry.positionMs, entry.durationMs)
            ?: return if (spanish) "Desde el inicio" else "From the start"
        // Minutes are rounded up, so 30 s left reads "1 min"; an hour or more reads "1 h 05 min".
        val minutes = (progress.remainingMs + 59_999) / 60_000
        val left = if (minutes >= 60) "${minutes / 60} h %02d min".format(minutes % 60) else "$minutes min"
        return if (spanish) "Continuar · quedan $left" else "Resume · $left left"
    }
}
