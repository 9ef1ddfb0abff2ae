package com.renvinia.miuiaccent

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.miuiaccent.adapter.ColorBlackListRecyclerViewAdapter
import com.renvinia.miuiaccent.config.LocalConfig
import com.renvinia.miuiaccent.config.util.MultiprocessSharedPreferences
import com.renvinia.miuiaccent.databinding.ActivityMainBinding
import com.renvinia.miuiaccent.widget.LicenseView

@SuppressLint("UseSwitchCompatOrMaterialCode")
class MainActivity : BaseActivity() {

    private lateinit var viewMainBinding: ActivityMainBinding

    private lateinit var localConfig: LocalConfig

    private lateinit var colorBlackListRecyclerViewAdapter: ColorBlackListRecyclerViewAdapter

    private var isXposedEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewMainBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(viewMainBinding.root)

        // The shown body always returns false. The result sets the status text and decides whether
        // the colour controls are disabled below.
        isXposedEnabled = hookMe()

        // Example of a call to a native method
        val tv = findViewById<TextView>(R.id.sample_text)
        tv.text = "${stringFromJNI()}: ${if (isXposedEnabled) "Yes" else "No"}"
        tv.setTextColor(getColor(R.color.hook_test_color))

        val sharedPreferences = MultiprocessSharedPreferences.getSharedPreferences(
            this@MainActivity,
            "config",
            Context.MODE_PRIVATE
        )

        localConfig = LocalConfig(sharedPreferences)

        val colorBlackList = localConfig.colorList

        // The adapter must exist before initState, which attaches it to the list.
        colorBlackListRecyclerViewAdapter = ColorBlackListRecyclerViewAdapter(this, colorBlackList)

        initState()
        actionBind()

        if (!isXposedEnabled) {
            viewMainBinding.radioGroup.isEnabled = false
            viewMainBinding.editTextTextAccentColor.isEnabled = false
            viewMainBinding.buttonApplyAccentColor.isEnabled = false
            alert("Xposed 模块未启用，程序无法正常工作。")
        }

        // The flag is cleared right after the tips are shown, so they appear on the first launch
        // only.
        if (localConfig.isFirstLaunch) {
            alert(getString(R.string.first_launch_tips))
            localConfig.isFirstLaunch = false
        }
    }

    private fun initState() {

        // The stored ARGB int is printed unsigned, e.g. 0xffec8aaa gives "ffec8aaa". substring(2)
        // drops the alpha and leaves "ec8aaa".
        val hex = localConfig.replacementColor.toUInt().toString(16)
        // A short hex string, such as "0" for an unset value, falls back to the default colour.
        if (hex.length > 4) {
            viewMainBinding.editTextTextAccentColor.setText("#${hex.substring(2)}")
        } else {
            viewMainBinding.editTextTextAccentColor.setText("#ec8aaa")
        }

        viewMainBinding.recyclerViewColorBlackList.apply {
            layoutManager = LinearLayoutManager(this@MainActivity, RecyclerView.VERTICAL, false)
            adapter = colorBlackListRecyclerViewAdapter
        }

        if (localConfig.isHookOnlyMiuiApps) {
            viewMainBinding.radioButtonMiuiAppsOnly.isChecked = true
        } else {
            viewMainBinding.radioButtonAllApps.isChecked = true
        }
    }

    private fun actionBind() {
        viewMainBinding.buttonApplyAccentColor.setOnClickListener {
            // The '#' is optional, so "#ec8aaa" and "ec8aaa" are both accepted.
            val inputText = viewMainBinding.editTextTextAccentColor.text.toString().replace("#", "")
            try {
                // Only exactly six hex digits are allowed. Anything else goes to the toast in the
                // catch.
                if (inputText.length != 6) {
                    throw Exception()
                }
                // The "ff" prefix makes the colour fully opaque.
                val strFinal = "ff$inputText"
                // "ffec8aaa" is larger than Int.MAX_VALUE, so toInt(16) would throw. toUInt then
                // toInt wraps it to the signed ARGB value -1275222.
                val colorInt = strFinal.toUInt(16).toInt()
                localConfig.replacementColor = colorInt

                val newColorString = "新颜色值: $strFinal"
                val alertMessage = SpannableString(
                    newColorString + "\n" +
                            "设置完毕，重启生效。\n\n" +
                            "通过强制停止某个 app，可以使其立刻生效（免重启），不过重启会更彻底一点。"
                )
                // The colour and bold spans cover only the first line, which holds the new value.
                alertMessage.setSpan(
                    ForegroundColorSpan(colorInt),
                    0,
                    newColorString.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                alertMessage.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    newColorString.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                alert(alertMessage)
            } catch (e: Throwable) {
                Toast.makeText(this, "颜色值格式必须为：0xffffff", Toast.LENGTH_SHORT).show()
            }
        }

        // false: 所有应用, true: 仅作用于 MIUI 自带应用
        viewMainBinding.radioButtonAllApps.setOnCheckedChangeListener { _, checked ->
            if (checked) localConfig.isHookOnlyMiuiApps = false
        }

        // Each listener writes only when its own button is checked. Switching the selection
        // therefore saves the value once, not twice.
        viewMainBinding.radioButtonMiuiAppsOnly.setOnCheckedChangeListener { _, checked ->
            if (checked) localConfig.isHookOnlyMiuiApps = true
        }

        viewMainBinding.buttonQuestion.setOnClickListener {
            alert(
                "\"MIUI 系统 App\" 是指包名含有\n" +
                        "\uD83D\uDCE6 com.android\n" +
                        "\uD83D\uDCE6 com.miui\n" +
                        "\uD83D\uDCE6 com.xiaomi\n" +
                        "\uD83D\uDCE6 name.mikanoshi.customiuizer\n" +
                        "以上四者之一的应用，但不包含\n" +
                        "\uD83D\uDE08 com.miui.contentcatcher\n" +
                        "\uD83D\uDE08 com.miui.catcherpatch\n" +
                        "这两个大坏蛋，因为对它们挂钩貌似会影响到所有应用。(害我琢磨了好长时间"
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_about -> {
                this.alert(getString(R.string.about))
                true
            }
            R.id.menu_license -> {
                LicenseView.showLicenses(this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    private fun hookMe(): Boolean {

        Log.v("Can't TaiChi hook short methods?!", "\\^O^/")

        return false
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    private external fun stringFromJNI(): String

    companion object {
        // Used to load the 'native-lib' library on application startup.
        init {
            System.loadLibrary("native-lib")
        }
    }
}
