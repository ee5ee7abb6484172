package com.m327.tvlatino.desktop.ui.screens

import com.m327.tvlatino.desktop.api.LiveStream

/** Item key of a live channel row: its stream id. */
internal object StreamIdSelector : (LiveStream) -> Any { override fun invoke(stream: LiveStream): Any = stream.stream_id }
