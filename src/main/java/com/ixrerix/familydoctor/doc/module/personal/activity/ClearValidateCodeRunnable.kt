/*
 * Resets the session's stored verification code to an empty string whenever run.
 */
package com.ixrerix.familydoctor.doc.module.personal.activity

import unnamed.UserSession

object ClearValidateCodeRunnable : Runnable {
    override fun run() {
        UserSession.validateCode = ""
    }
}
