package app.settings.listeners

import android.text.InputType
import android.widget.EditText
import androidx.preference.EditTextPreference

/** Body weight takes whole numbers only: it is read back with toInt(). */
object NumericInputBinder : EditTextPreference.OnBindEditTextListener {
    override fun onBindEditText(editText: EditText) {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
    }
}
