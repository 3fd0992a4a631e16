/*
 * Static helpers over the app's default SharedPreferences: typed getters and setters, key removal,
 * clearing, error-level logging and short toasts. Each preference call gets the preferences
 * through AppController's instance, so that instance must exist before any helper runs. Most
 * writes go through the private apply helper, which uses Editor.apply found once by reflection and
 * falls back to commit when it is missing or the call fails. clear is the exception and calls
 * apply directly. Doubles are kept as their raw long bits.
 */
package com.obberel.birthdayframecard.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast
import com.obberel.birthdayframecard.controller.AppController
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class SharedPref {

    companion object

    {
        // A static Activity reference; the lint suppression hides the warning about holding it in
        // a companion object.
        @SuppressLint("StaticFieldLeak")
        var activity: Activity? = null



        // Key strings for stored preference values.
        val EMOJI = "EMOJI"
        val PATH = "PATH"
        val FRAME = "FRAME"
        val URI = "URI"
        val FILTER_TYPE = "FILTER_TYPE"

        var url = ""


        // Looked up once when the companion is initialized; null makes every write through apply
        // fall back to commit.
        private val sApplyMethod = findApplyMethod()

        // Returns the Editor.apply method, or null if reflection cannot find it.
        private fun findApplyMethod(): Method? {
            try {
                val cls = SharedPreferences.Editor::class.java
                return cls.getMethod("apply")
            } catch (e: NoSuchMethodException) {

            }

            return null
        }

        // Uses apply() through reflection when available, otherwise falls back to commit()
        private fun apply(editor: SharedPreferences.Editor) {
            if (sApplyMethod != null) {
                try {
                    sApplyMethod.invoke(editor)
                    return
                } catch (e: InvocationTargetException) {

                } catch (e: IllegalAccessException) {

                }

            }
            // Reached when apply was not found or its reflective call threw; commit writes
            // synchronously.
            editor.commit()
        }

        fun logMessage(tag: String, message: String) {
            // Logs at error level whatever the message's severity.
            Log.e(tag, message)
        }

        fun setString(key: String, value: String) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
            val editor = sharedPref!!.edit()
            editor.putString(key, value)
            apply(editor)

        }

        fun getString(key: String, defaultValue: String): String? {
            return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).getString(key, defaultValue)
        }

        fun setInt(key: String, value: Int) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
            val editor = sharedPref!!.edit()
            editor.putInt(key, value)
            apply(editor)
        }

        fun getInt(key: String, defaultValue: Int): Int {
            return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).getInt(key, defaultValue)
        }

        fun setBoolean(key: String, value: Boolean) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
            val editor = sharedPref!!.edit()
            editor.putBoolean(key, value)
            apply(editor)
        }

        fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).getBoolean(key, defaultValue)
        }

        fun setDouble(key: String, value: Double) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
            val editor = sharedPref!!.edit()
            // Raw bits keep the exact pattern, NaN payloads included, so Double.longBitsToDouble
            // on the stored long restores the same value.
            editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
            apply(editor)
        }

        // Returns the stored bits as a Long, not a Double; callers convert with
        // Double.longBitsToDouble. The default is encoded the same way, so a missing key yields
        // the default's bits.
        fun getDouble(key: String, value: Double): Long {
            return PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).getLong(key, java.lang.Double.doubleToRawLongBits(value))
        }

        fun deletePreference(key: String) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
            val editor = sharedPref!!.edit()
            editor.remove(key)
            apply(editor)
        }

        fun deleteAllPreferences() {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance())
            val editor = sharedPref!!.edit()
            // Removes every key in the default preferences, not just this class's keys.
            editor.clear()
            apply(editor)
        }

        // Same effect as deleteAllPreferences, but calls editor.apply directly instead of going
        // through the reflective helper.
        fun clear() {
            val editor = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).edit()
            editor.clear()
            editor.apply()
        }

        fun message(msg: String) {
            // Uses the application instance as the context, so no Activity is needed.
            Toast.makeText(AppController.getInstance(), msg, Toast.LENGTH_SHORT).show()
        }



    }
}
