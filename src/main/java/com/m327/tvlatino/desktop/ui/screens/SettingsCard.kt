/*
 * Renders the catalog and cache controls of a settings panel inside the caller's column. The
 * refresh button only calls onRefreshCatalog and shows the catalogRefreshing flag that the caller
 * passes back in, so the caller owns the refresh work and its state. The clear-cache button calls
 * CatalogCache for the given session directly, then reports the outcome through onCacheCleared and
 * onNotify. The notice is in Spanish or English, chosen from language when the button is clicked.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.CatalogCache
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.ui.theme.accentLight

@Composable
internal fun ColumnScope.SettingsCard(
    catalogRefreshing: Boolean,
    onRefreshCatalog: () -> Unit,
    catalogFetchedAt: Long?,
    session: Prefs.Session,
    onCacheCleared: () -> Unit,
    onNotify: (String) -> Unit,
    language: State<AppLanguage>,
) {
    // Disabled while catalogRefreshing is true, so this button cannot start overlapping refreshes.
    // The spinner below takes the same 18 dp slot as the icon, so the label does not shift.
    OutlinedButton(
        onClick = onRefreshCatalog,
        modifier = Modifier.fillMaxWidth().height(48.dp),
        enabled = !catalogRefreshing,
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
        border = BorderStroke(1.dp, accentLight),
    ) {
        if (catalogRefreshing) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = accentLight, strokeWidth = 2.dp)
        } else {
            Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
        }
        Spacer(Modifier.width(8.dp))
        Text("Actualizar catálogo")
    }
    // Hidden when no fetch time is known, for example before the first catalog download.
    if (catalogFetchedAt != null) {
        Text(
            "Última actualización: ${formatRelativeAge(catalogFetchedAt)}",
            modifier = Modifier.padding(top = 4.dp),
            color = Color.White.copy(0.6f),
            fontSize = 12.sp,
        )
    }
    // Recomputed from the session's cache size on every recomposition. For example, 5,242,880
    // bytes gives 5.0, shown as "5.0 MB" in the label below.
    val cacheMb = CatalogCache.sizeBytes(session) / (1024.0 * 1024.0)
    OutlinedButton(
        onClick = {
            if (CatalogCache.clear(session)) {
                // onCacheCleared runs before the notice, and only when clear reports success; on
                // failure only the error notice is sent.
                onCacheCleared()
                onNotify(
                    if (language.value == AppLanguage.ES) {
                        "Caché eliminado. Actualiza el catálogo para descargarlo nuevamente."
                    } else {
                        "Cache cleared. Refresh the catalog to download it again."
                    },
                )
            } else {
                onNotify(if (language.value == AppLanguage.ES) "No se pudo borrar el caché." else "Could not clear cache.")
            }
        },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text((if (language.value == AppLanguage.ES) "Borrar caché" else "Clear cache") + " · %.1f MB".format(cacheMb))
    }
    Spacer(Modifier.height(8.dp))
}
