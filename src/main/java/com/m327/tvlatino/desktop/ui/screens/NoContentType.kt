/*
 * Content-type provider for lazy lists that gives every item a null type.
 */
package com.m327.tvlatino.desktop.ui.screens

internal object NoContentType : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
