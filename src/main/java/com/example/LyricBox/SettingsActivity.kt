/*
 * Builds a settings list from the fixed SECTIONS table and edits one setting at a time in a
 * dialog, storing results in the SharedPreferences file named "settings". Tapping a row puts its
 * Setting into the editing state, which opens SettingDialog. The dialog keeps a local choice until
 * confirm calls save. save writes the value by its runtime type and then bumps version. Both
 * setContent and valueOf read version, so each save makes the screen recompose and re-read the
 * stored values.
 */
package com.example.LyricBox

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.LyricBox.ui.theme.darkModeSetting
import com.example.LyricBox.ui.theme.歌词转换Theme

/** 一项设置：存入 settings 中 key 的值（未设置时为用到它的界面的默认值），选项为空时是文本输入。 */
private class Setting(
    val key: String,
    val label: @Composable () -> Unit,
    val options: List<Pair<Any, String>>,
    val default: Any,
    val okLabel: @Composable RowScope.() -> Unit,
    val cancelLabel: @Composable RowScope.() -> Unit
)

/**
 * Values are Int, so these options are saved with putInt and later compared against the Int read
 * back, e.g. 800 shown as "800px".
 */
private val COVER_SIZES = listOf(300, 500, 800, 1000, 1500).map { it to "${it}px" }

/**
 * A header composable plus the settings listed under it. Sections appear in list order.
 */
private class Section(val header: @Composable LazyItemScope.() -> Unit, val settings: List<Setting>)

/**
 * Default and option types decide how a value is stored: Long for fastForwardTime, Int for cover
 * sizes, String otherwise. The token setting has no options, so it is edited as free text.
 */
private val SECTIONS = listOf(
    Section({ softwareSettingsHeader() }, listOf(
        Setting("darkMode", { darkModeLabel() }, listOf("system" to "跟随系统", "light" to "浅色", "dark" to "深色"), "system", { okButtonOne() }, { cancelButtonOne() })
    )),
    Section({ musicLibrarySettingsHeader() }, listOf(
        Setting("songClickAction", { tapSongDefaultActionLabel() }, listOf("showOptions" to "显示选项", "editMetadata" to "编辑元数据"), "showOptions", { okButtonTwo() }, { cancelButtonTwo() })
    )),
    Section({ lyricTimingSettingsHeader() }, listOf(
        Setting("fastForwardTime", { fastForwardRewindLabel() }, listOf(100L, 200L, 500L, 1000L, 2000L).map { it to "${it}ms" }, 100L, { okButtonThree() }, { cancelButtonThree() })
    )),
    Section({ lyricDownloadSettingsHeader() }, listOf(
        Setting("amRegion", { amDefaultRegionLabel() }, listOf("cn", "us", "jp", "hk", "tw", "gb").map { it to it }, "cn", { okButtonFour() }, { cancelButtonFour() }),
        Setting("APPLE_MUSIC_MEDIA_USER_TOKEN", { appleMusicTokenLabel() }, emptyList(), "", { okButtonFive() }, { cancelButtonFive() })
    )),
    Section({ audioMetadataSettingsHeader() }, listOf(
        Setting("neCoverSize", { neMetadataCoverSizeLabel() }, COVER_SIZES, 500, { okButtonSix() }, { cancelButtonSix() }),
        Setting("amCoverSize", { amMetadataCoverSizeLabel() }, COVER_SIZES, 500, { okButtonSeven() }, { cancelButtonSeven() }),
        Setting("qmCoverSize", { qmMetadataCoverSizeLabel() }, COVER_SIZES, 500, { okButtonEight() }, { cancelButtonEight() })
    ))
)

/** 设置：各项存入 SharedPreferences("settings")，由用到它的界面读取。 */
class SettingsActivity : ComponentActivity() {
    // Lazy because getSharedPreferences needs the activity's context, which is not ready at
    // construction time.
    private val prefs by lazy { getSharedPreferences("settings", MODE_PRIVATE) }
    // Holds no data itself. Incrementing it only serves to invalidate the composables that read
    // it.
    private val version = mutableIntStateOf(0)

    // Reading version.intValue subscribes the calling composable to saves, though the number
    // itself is unused. The result is whatever type is stored, or the setting's default when the
    // key is absent.
    private fun valueOf(setting: Setting): Any = version.intValue.let { prefs.all[setting.key] ?: setting.default }

    private fun save(setting: Setting, value: Any) {
        // The Kotlin apply block returns the editor, and the trailing apply() is the editor's
        // asynchronous write, which updates the in-memory values before returning.
        prefs.edit().apply {
            when (value) {
                is Long -> putLong(setting.key, value)
                is Int -> putInt(setting.key, value)
                else -> putString(setting.key, value.toString())
            }
        }.apply()
        // Bumped after the edit is applied so that the recomposition it triggers already reads the
        // new value.
        version.intValue++
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // Read here so every save recomposes the whole content, including the theme wrapper
            // that calls darkModeSetting().
            version.intValue
            歌词转换Theme(darkModeSetting()) { Surface(Modifier.fillMaxSize()) { SettingsScreen() } }
        }
    }

    @Composable
    private fun SettingsScreen() {
        // The setting whose dialog is open. null means no dialog is shown.
        val editing = remember { mutableStateOf<Setting?>(null) }
        LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
            SECTIONS.forEachIndexed { index, section ->
                if (index > 0) item { lazySpacer24First() }
                item(content = section.header)
                item { lazySpacer12First() }
                section.settings.forEach { setting ->
                    item {
                        // The summary shows the matching option label if there is one. Otherwise
                        // it shows "未设置" for an empty value and "已设置" for anything else, so
                        // free-text values such as the token are never displayed.
                        val value = valueOf(setting)
                        Column(Modifier.fillMaxWidth().clickable { editing.value = setting }.padding(vertical = 8.dp)) {
                            setting.label()
                            Text(
                                setting.options.firstOrNull { it.first == value }?.second
                                    ?: if (value.toString().isEmpty()) "未设置" else "已设置",
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
        // Drawn outside the LazyColumn. Closing by either button or by dismissal clears editing,
        // which removes the dialog.
        editing.value?.let { setting -> SettingDialog(setting) { editing.value = null } }
    }

    @Composable
    private fun SettingDialog(setting: Setting, close: () -> Unit) {
        // Seeded once from the stored value. Edits stay local and are discarded unless confirm
        // saves them.
        val chosen = remember { mutableStateOf<Any>(valueOf(setting)) }
        AlertDialog(
            onDismissRequest = close,
            title = setting.label,
            text = {
                Column {
                    // Typing replaces chosen with a String, so a text setting is always saved
                    // through putString.
                    if (setting.options.isEmpty()) {
                        OutlinedTextField(chosen.value.toString(), { chosen.value = it }, singleLine = true)
                    }
                    setting.options.forEach { (value, label) ->
                        Row(Modifier.fillMaxWidth().clickable { chosen.value = value }, verticalAlignment = Alignment.CenterVertically) {
                            // Selection uses equality with the option value, so a stored value of
                            // a different type than the options marks no button.
                            RadioButton(chosen.value == value, { chosen.value = value })
                            Text(label)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { save(setting, chosen.value); close() }, content = setting.okLabel) },
            dismissButton = { TextButton(onClick = close, content = setting.cancelLabel) }
        )
    }
}
