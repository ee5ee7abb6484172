/*
 * Renders one row of a lazy category list. It looks up the category at the given index and
 * highlights it when its category_id equals selectedId. Clicking anywhere on the full-width row
 * passes that category to onSelect. Because selectedId is a fixed field, the highlight moves only
 * when a new item is built with the new id.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.m327.tvlatino.desktop.api.Category
import com.m327.tvlatino.desktop.ui.theme.brandOrange

private class FilterPanelCategoryItem(
    private val items: List<Category>,
    private val selectedId: String,
    private val onSelect: (Category) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or List.get throws.
        val cat = items[index]
        // This is an exact string match: selectedId "12" highlights only the category whose id is
        // "12", and an unmatched id leaves every row plain.
        val isSel = cat.category_id == selectedId
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelect(cat) }
                .padding(horizontal = 18.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            val flag = flagForCategoryName(cat.category_name)
            // The flag and name are joined by two spaces. weight(1f) gives the text the row's
            // remaining width, and a long name is cut to one line with an ellipsis.
            Text(
                text = "$flag  ${cat.category_name}",
                modifier = Modifier.weight(1f),
                color = if (isSel) brandOrange else Color.White,
                fontSize = 13.sp,
                fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
