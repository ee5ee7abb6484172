/*
 * Stands where the trending row goes when there is no TMDB key to fetch trending titles with.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.ui.theme.textMuted

@Composable
internal fun TmdbHint() {
    val spanish = LanguagePrefs.flow.collectAsState().value == AppLanguage.ES
    Text(
        if (spanish) "Las tendencias necesitan una clave de TMDB." else "Trending titles need a TMDB key.",
        color = textMuted, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
    )
}
