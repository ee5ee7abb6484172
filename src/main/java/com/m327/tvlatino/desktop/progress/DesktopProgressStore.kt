package com.m327.tvlatino.desktop.progress

import com.m327.tvlatino.desktop.data.Storage
import java.io.File

/** Progress file inside the app data directory. */
fun defaultProgressFile(): File = File(Storage.appDir, "progress.json")
