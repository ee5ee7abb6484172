/*
 * Draws the sign-in card and turns typed credentials or a saved profile into a call to onLoggedIn.
 * Text field values, the error message and the loading flag live in remembered Compose state. The
 * sign-in button reads that state, starts an authentication coroutine and writes the result back,
 * which redraws the card. Saved profiles come from Prefs and can be activated directly with one
 * tap. Every visible string passes through loginText, so a language change from LanguagePrefs
 * redraws the card in the other language. Errors are stored as fixed Spanish sentences and matched
 * again at display time to choose the English text.
 */
package com.m327.tvlatino.desktop.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.m327.tvlatino.desktop.Brand
import com.m327.tvlatino.desktop.ServiceSessions
import com.m327.tvlatino.desktop.data.AppLanguage
import com.m327.tvlatino.desktop.data.LanguagePrefs
import com.m327.tvlatino.desktop.data.Prefs
import com.m327.tvlatino.desktop.ui.resourcePainter
import com.m327.tvlatino.desktop.ui.components.entryAccent
import com.m327.tvlatino.desktop.ui.components.entrySecondary
import com.m327.tvlatino.desktop.ui.components.BrandBackground
import com.m327.tvlatino.desktop.ui.theme.borderSubtle
import com.m327.tvlatino.desktop.ui.theme.brandPurple

import kotlinx.coroutines.launch

/**
 * The screen reports success only through onLoggedIn, and only after Prefs has accepted either an
 * activated profile or a completed login; it never moves to another screen by itself.
 */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    // This scope is cancelled when the screen leaves composition, which also cancels any
    // authenticate call still running inside it.
    val scope = rememberCoroutineScope()
    // Remembered so the same ServiceSessions instance is kept across recompositions for as long as
    // this screen stays composed.
    val sessions = remember { ServiceSessions() }
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    // Holds one of the fixed Spanish sentences written by the sign-in coroutine, or null when
    // there is nothing to show; it is cleared each time a new attempt starts.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    // Set before the coroutine launches and reset in its finally block, so it is true only while
    // an attempt is actually in flight.
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    var showPassword by remember { mutableStateOf(false) }
    var serviceName by remember { mutableStateOf("") }
    // Collected as state, so adding or removing a saved profile elsewhere redraws the list and the
    // compact layout at once.
    val profiles by Prefs.profiles.collectAsState()
    val language by LanguagePrefs.flow.collectAsState()
    val signInInteraction = remember { MutableInteractionSource() }
    val signInFocused by signInInteraction.collectIsFocusedAsState()
    val usernameFocus = remember { FocusRequester() }
    val cardShape = RoundedCornerShape(20.dp)
    // With at least one saved profile the card uses smaller vertical padding and a smaller emblem,
    // leaving room for the profile buttons above the form.
    val compactLogin = profiles.isNotEmpty()

    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        BrandBackground(true)
        // Modifier order matters here: clip, background and border come after verticalScroll, and
        // the inner padding comes last, so the rounded card and its border are laid out around the
        // full scrolling content.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(vertical = if (compactLogin) 6.dp else 20.dp)
                .verticalScroll(rememberScrollState())
                .clip(cardShape)
                .background(Color(0x8C0A0F1C))
                .border(1.dp, borderSubtle, cardShape)
                .padding(horizontal = 30.dp, vertical = if (compactLogin) 11.dp else 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = resourcePainter("entry-emblem.png"),
                contentDescription = null,
                modifier = Modifier.size(if (profiles.isEmpty()) 64.dp else 40.dp),
                contentScale = ContentScale.Fit,
            )
            Spacer(Modifier.height(10.dp))
            Image(
                painter = resourcePainter("novera_wordmark.png"),
                contentDescription = Brand.heading,
                modifier = Modifier.size(176.dp, 24.dp),
                contentScale = ContentScale.Fit,
            )
            Text(
                Brand.subheading,
                color = entryAccent,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.88.sp,
                lineHeight = 12.sp,
            )
            Text(
                loginText(
                    language,
                    "Usa el usuario y la contraseña que te enviamos por correo.",
                    "Use the username and password we sent to your email.",
                ),
                modifier = Modifier.padding(top = 6.dp, bottom = 10.dp),
                color = entrySecondary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
            )
            // This section appears only when saved profiles exist; the form below is then labelled
            // as adding another service instead of being the only way in.
            if (profiles.isNotEmpty()) {
                Text(
                    loginText(language, "SERVICIOS GUARDADOS", "SAVED SERVICES"),
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = entrySecondary,
                    fontSize = 10.sp,
                    letterSpacing = 1.sp,
                )
                // Only the first three profiles get buttons; any further saved profiles stay in
                // Prefs but have no button here.
                profiles.take(3).forEach { profile ->
                    OutlinedButton(
                        onClick = { if (Prefs.activate(profile.id)) onLoggedIn() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(42.dp)
                            .padding(bottom = 6.dp),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f)),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Color.White,
                        ),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                    ) {
                        Icon(Icons.Default.AccountCircle, null,
                            Modifier.size(18.dp), tint = entryAccent)
                        Spacer(Modifier.width(8.dp))
                        Text(profile.name, Modifier.weight(1f), fontSize = 13.sp, maxLines = 1)
                        // The check is an exact, case-sensitive match, so only the plan value
                        // "pro" shows PRO, and every other value, including null, shows REGULAR.
                        val isPro = profile.plan == "pro"
                        Text(
                            if (isPro) "PRO" else "REGULAR",
                            modifier = Modifier.padding(end = 8.dp),
                            color = if (isPro) entryAccent else entrySecondary,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // Shows only the last three characters of the stored user, for example
                        // "usuario42" becomes "••o42"; a user shorter than three characters is
                        // shown whole.
                        Text(
                            "••" + profile.user.takeLast(3),
                            color = entrySecondary,
                            fontSize = 11.sp,
                        )
                    }
                }
                Text(
                    loginText(language, "AGREGAR OTRO SERVICIO", "ADD ANOTHER SERVICE"),
                    modifier = Modifier.padding(top = 6.dp, bottom = 4.dp),
                    color = entrySecondary,
                    fontSize = 10.sp,
                    letterSpacing = 1.sp,
                )
            }
            // The service name is optional: it does not affect whether the sign-in button is
            // enabled and is passed through trimmed, even when empty.
            LoginField(
                value = serviceName,
                onChange = { serviceName = it },
                hint = loginText(language, "Nombre del servicio", "Service name"),
                icon = Icons.Default.Tv,
            )
            Text(
                loginText(
                    language,
                    "El tipo PRO o Regular se detecta automáticamente.",
                    "PRO or Regular is detected automatically.",
                ),
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 8.dp),
                color = entrySecondary,
                fontSize = 11.sp,
            )
            LoginField(
                value = user,
                onChange = { user = it },
                hint = loginText(language, "Usuario", "Username"),
                icon = Icons.Default.AccountCircle,
                modifier = Modifier.focusRequester(usernameFocus),
            )
            Spacer(Modifier.height(12.dp))
            LoginField(
                value = pass,
                onChange = { pass = it },
                hint = loginText(language, "Contraseña", "Password"),
                icon = Icons.Default.Lock,
                visualTransformation = if (showPassword) VisualTransformation.None
                else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                trailing = {
                    IconButton(onClick = { showPassword = !showPassword }) {
                        // The description names the action the button performs next, so it reads
                        // "Show password" while the text is masked.
                        val description = if (showPassword) {
                            loginText(language, "Ocultar contraseña", "Hide password")
                        } else {
                            loginText(language, "Mostrar contraseña", "Show password")
                        }
                        // Eye outline, crossed out while the password is hidden.
                        Canvas(
                            modifier = Modifier
                                .size(22.dp)
                                .semantics { contentDescription = description },
                        ) {
                            val color = Color.White
                            val width = size.width
                            val height = size.height
                            // Two cubic curves run from the left point to the right point and
                            // back, one bowing up and one bowing down, which closes an almond
                            // shape inside the 22dp box.
                            val path = Path().apply {
                                moveTo(width * 0.05f, height * 0.5f)
                                cubicTo(width * 0.22f, height * 0.14f, width * 0.78f, height * 0.14f, width * 0.95f, height * 0.5f)
                                cubicTo(width * 0.78f, height * 0.86f, width * 0.22f, height * 0.86f, width * 0.05f, height * 0.5f)
                                close()
                            }
                            drawPath(
                                path = path,
                                color = color,
                                style = Stroke(2.8f),
                            )
                            // The radius and stroke widths are raw pixel values, not dp, so the
                            // pupil and outline keep the same pixel size whatever the screen
                            // density.
                            drawCircle(color, radius = 2.2f, center = Offset(x = width * 0.5f, y = height * 0.503f))
                            if (!showPassword) {
                                // The slash goes from the top-right corner to the bottom-left
                                // corner, and its round cap keeps the ends from looking cut off.
                                val slash = Path().apply {
                                    moveTo(width * 0.92f, height * 0.08f)
                                    lineTo(width * 0.08f, height * 0.92f)
                                }
                                drawPath(
                                    path = slash,
                                    color = color,
                                    style = Stroke(2.8f, cap = StrokeCap.Round),
                                )
                            }
                        }
                    }
                },
            )

            // The English text is chosen by matching the exact Spanish sentence stored by
            // submitLogin. For example, a sign-in no server accepts stores "No hay un servidor
            // disponible para estas credenciales", which shows as "No server is available for
            // these sign-in details." with English selected. Changing a sentence in one place
            // without the other makes it fall through to else, which shows it untranslated.
            error?.let {
                val message = when (it) {
                    "No se pudo conectar." ->
                        loginText(language, it, "Could not connect.")
                    "Usuario o contraseña incorrectos" ->
                        loginText(language, it, "Incorrect username or password.")
                    "No hay un servidor disponible para estas credenciales" ->
                        loginText(language, it,
                            "No server is available for these sign-in details.")
                    "Sin conexión a internet." ->
                        loginText(language, it, "No internet connection.")
                    else -> it
                }
                Text(message, modifier = Modifier.padding(top = 12.dp),
                    color = MaterialTheme.colorScheme.error, fontSize = 12.sp,
                    textAlign = TextAlign.Center)
            }

            // isNotBlank disables the button for empty or whitespace-only fields, so the trimmed
            // values sent below are never empty.
            val enabled = !loading && user.isNotBlank() && pass.isNotBlank()
            // The early return guards against a second click arriving before recomposition has
            // disabled the button. The login revision is read on the click, before the request
            // starts, and is handed to signIn together with the typed credentials. Fields
            // are trimmed at send time only, so the text boxes still show what was typed.
            OutlinedButton(
                onClick = {
                    if (loading) return@OutlinedButton
                    loading = true; error = null
                    val loginRevision = Prefs.loginRevision()
                    val cleanUser = user.trim()
                    val cleanPass = pass.trim()
                    val cleanName = serviceName.trim()
                    scope.launch {
                        // submitLogin signs in through ServiceSessions.signIn, maps a failure to
                        // one of the Spanish sentences below and always resets loading.
                        submitLogin(sessions, loginRevision, cleanUser, cleanPass, cleanName, onLoggedIn, errorState, loadingState)
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp).height(54.dp),
                enabled = enabled,
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = if (signInFocused)
                        brandPurple.copy(alpha = 0.22f) else Color.Transparent,
                    contentColor = Color.White,
                    disabledContentColor = entrySecondary,
                ),
                border = BorderStroke(
                    1.dp,
                    when {
                        // The branch order gives focus priority over the accent border, and any
                        // disabled state falls to the dim border whatever the focus.
                        enabled && signInFocused -> Color.White.copy(alpha = 0.8f)
                        enabled -> entryAccent
                        else -> Color(0x24FFFFFF)
                    },
                ),
                interactionSource = signInInteraction,
            ) {
                // The spinner replaces the label without changing the button's fixed 54dp height,
                // so the card does not jump while waiting.
                if (loading) CircularProgressIndicator(
                    Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                else {
                    Icon(Icons.AutoMirrored.Filled.ArrowForward, null,
                        Modifier.size(18.dp))
                    Spacer(Modifier.width(9.dp))
                    Text(loginText(language, "Entrar", "Sign in"),
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp)
                }
            }
        }
    }

    // Wait one frame so the username field is attached before requesting focus.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition; later recompositions,
        // such as typing or changing language, do not pull focus back to the username field.
        withFrameNanos {}
        usernameFocus.requestFocus()
    }
}

/**
 * Draws one single-line field with a fixed 56dp height: a leading icon, a hint that acts as a
 * placeholder, and an optional trailing slot. Each field has its own interaction source, and the
 * border reads that source's focus state, getting thicker and taking the accent color only while
 * this field has focus.
 */
@Composable
private fun LoginField(
    value: String,
    onChange: (String) -> Unit,
    hint: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    trailing: @Composable (() -> Unit)? = null,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(14.dp)

    BasicTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .semantics { contentDescription = hint },
        singleLine = true,
        textStyle = TextStyle(color = Color.White, fontSize = 15.sp, lineHeight = 20.sp),
        cursorBrush = SolidColor(entryAccent),
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .border(
                        if (focused) 2.dp else 1.dp,
                        if (focused) entryAccent else borderSubtle,
                        shape,
                    )
                    .padding(start = 18.dp, end = if (trailing == null) 18.dp else 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(icon, null, modifier = Modifier.size(18.dp), tint = entrySecondary)
                Spacer(modifier = Modifier.width(12.dp))
                // The hint and the inner text field share this Box. The hint is drawn only while
                // the value is empty, and the text field comes after it so the cursor and typed
                // text appear on top.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    if (value.isEmpty()) {
                        Text(hint, color = entrySecondary, fontSize = 15.sp, lineHeight = 20.sp)
                    }
                    innerTextField()
                }
                trailing?.invoke()
            }
        },
    )
}

/**
 * Any language other than AppLanguage.ES gets the English string, so English is also what any
 * other AppLanguage value would show.
 */
internal fun loginText(language: AppLanguage, es: String, en: String): String =
    if (language == AppLanguage.ES) es else en
