/*
 * Shows a dialog of open-source license notices: an anonymous Notices subclass fills itself in its
 * init block, and the builder builds and shows the dialog at once on the given context.
 */
package com.renvinia.miuiaccent.widget

import android.content.Context
import de.psdev.licensesdialog.LicensesDialog
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20
import de.psdev.licensesdialog.model.Notice
import de.psdev.licensesdialog.model.Notices

class LicenseView {
    companion object {
        fun showLicenses(context: Context) {
            LicensesDialog.Builder(context).setNotices(object : Notices() {
                init {
                    addNotice(Notice("MultiprocessSharedPreferences", "https://code.example/example-dev/MultiprocessSharedPreferences", "Copyright (C) 2014 dev@mail.example", ApacheSoftwareLicense20()))
                    // The dialog library's own notice is added second, after the first entry.
                    addNotice(LicensesDialog.LICENSES_DIALOG_NOTICE)
                }
            }).build().show()
        }
    }
}
