/*
 * Parental control kept in parental.json under Storage.appDir: whether adult content is hidden and
 * the optional 4-digit PIN that guards turning hiding off and removing the PIN. isAdult is the name
 * test that guideAllowed and the catalog filters take.
 */
package com.m327.tvlatino.desktop.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable

@Serializable
data class ParentalBlob(val hideAdult: Boolean = false, val pin: String? = null)

object ParentalControl {
    private const val FILE = "parental.json"
    private val adult = Regex("""(?i)\badult|\bxxx\b|\bporn|\+\s?18\b|\b18\s?\+""")
    private val _flow = MutableStateFlow(Storage.read(FILE, ParentalBlob.serializer(), ParentalBlob()))
    val flow: StateFlow<ParentalBlob> = _flow.asStateFlow()

    var hideAdult: Boolean
        get() = _flow.value.hideAdult
        set(value) = change { it.copy(hideAdult = value) }

    val hasPin: Boolean get() = _flow.value.pin != null

    /** Stores [pin] when it is four digits; anything else is refused. */
    fun setPin(pin: String): Boolean {
        if (!pin.matches(Regex("""\d{4}"""))) return false
        change { it.copy(pin = pin) }
        return true
    }

    /** True when no PIN is set or [pin] is the stored one. */
    fun checkPin(pin: String): Boolean = _flow.value.pin.let { it == null || it == pin }

    /** Removes the PIN, only when [pin] passes checkPin. */
    fun removePin(pin: String): Boolean {
        if (!checkPin(pin)) return false
        change { it.copy(pin = null) }
        return true
    }

    /** Category or channel names such as "Adultos", "XXX" or "+18" count as adult. */
    fun isAdult(name: String?): Boolean = name != null && adult.containsMatchIn(name)

    @Synchronized
    private fun change(edit: (ParentalBlob) -> ParentalBlob) {
        val next = edit(_flow.value)
        Storage.write(FILE, ParentalBlob.serializer(), next)
        _flow.value = next
    }
}
