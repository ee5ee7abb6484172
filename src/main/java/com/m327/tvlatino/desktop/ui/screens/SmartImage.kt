/*
 * Small remote image of the search screen (channel logos): RemoteImage, fitted inside its slot.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.m327.tvlatino.desktop.ui.components.RemoteImage

@Composable
fun SmartImage(url: String?, contentDescription: String?, modifier: Modifier = Modifier) =
    RemoteImage(url, contentDescription, modifier, contentScale = ContentScale.Fit, size = 128)
