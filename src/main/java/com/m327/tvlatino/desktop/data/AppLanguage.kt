/*
 * The two interface languages of the app.
 */
package com.m327.tvlatino.desktop.data

enum class AppLanguage { ES, EN }
