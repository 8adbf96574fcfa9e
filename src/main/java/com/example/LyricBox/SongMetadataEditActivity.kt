package com.example.LyricBox

import androidx.activity.ComponentActivity

class SongMetadataEditActivity : ComponentActivity()
