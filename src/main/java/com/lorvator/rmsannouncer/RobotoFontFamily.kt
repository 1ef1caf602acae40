package com.lorvator.rmsannouncer

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

val robotoFontFamily = FontFamily(Font(R.font.roboto))
