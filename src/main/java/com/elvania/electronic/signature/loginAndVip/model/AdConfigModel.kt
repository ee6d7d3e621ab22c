package com.elvania.electronic.signature.loginAndVip.model

/**
 * Plain code server answer (read by UserActivity after api/delAccount).
 */
class AdConfigModel {
    var code: Int = 0
}
