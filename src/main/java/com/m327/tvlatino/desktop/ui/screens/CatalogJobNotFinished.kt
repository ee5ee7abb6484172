/*
 * Answers true while the job is null or active, and false once it has completed or been cancelled.
 */
package com.m327.tvlatino.desktop.ui.screens

import kotlinx.coroutines.Job

internal class CatalogJobNotFinished(
    private val job: Job?
) : () -> Boolean {
    override fun invoke(): Boolean = job == null || job.isActive
}
