package com.example.LyricBox

import androidx.activity.ComponentActivity

class AudioMetadataSearchActivity : ComponentActivity()
