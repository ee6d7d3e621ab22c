// Stand-in for the unserved UpdateAppUtils library (model.UpdateConfig): how the update dialog behaves.
package model

class UpdateConfig {
    /** A forced update: the dialog cannot be cancelled and has no cancel button. */
    var force: Boolean = false

    /** Show the dialog on every check; when false it is shown once per apk URL in this process. */
    var alwaysShow: Boolean = false
}
