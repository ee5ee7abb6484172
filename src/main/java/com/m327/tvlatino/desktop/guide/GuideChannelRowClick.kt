/*
 * Click callback that passes the bound cell's start value to onClick.
 */
package com.m327.tvlatino.desktop.guide

class GuideChannelRowClick(private val onClick: (Long) -> Unit, private val cell: GuideTimeline.Cell) : () -> Unit {
    override fun invoke() {
        onClick(cell.start)
    }
}
